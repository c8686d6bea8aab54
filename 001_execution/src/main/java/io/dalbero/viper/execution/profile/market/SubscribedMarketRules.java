/*
 * Concrete market type and quote asset for one subscription, produced by MarketRules.resolve,
 * where both values are required.
 */
package io.dalbero.viper.execution.profile.market;

import io.dalbero.viper.execution.mapping.MarketType;
import io.dalbero.viper.execution.profile.common.ISubscribedRules;
import io.dalbero.zeus.AssetSymbol;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedMarketRules implements ISubscribedRules {

    private final MarketType marketType;
    private final AssetSymbol quoteAssetSymbol;

    SubscribedMarketRules(
        MarketType marketType,
        AssetSymbol quoteAssetSymbol) {
        this.marketType = marketType;
        this.quoteAssetSymbol = quoteAssetSymbol;
    }

    public MarketType getMarketType() {
        return marketType;
    }

    public AssetSymbol getQuoteAssetSymbol() {
        return quoteAssetSymbol;
    }

    @Override
    public String toString() {
        // JOINER is inherited from ISubscribedRules; values appear in constructor order.
        return JOINER.join(
            marketType,
            quoteAssetSymbol);
    }
}
