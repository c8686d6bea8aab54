/*
 * Market rule set with two Params parsed from YAML strings; it implements IRules rather than
 * IMergeableRules, so it has no merge and is only resolved.
 */
package io.dalbero.viper.execution.profile.market;

import io.dalbero.viper.execution.mapping.MarketType;
import io.dalbero.viper.execution.profile.common.IRules;
import io.dalbero.viper.execution.profile.common.Param;
import io.dalbero.viper.execution.profile.common.UnresolvedConfigException;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;
import io.dalbero.zeus.AssetSymbol;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@Immutable
public final class MarketRules implements IRules<SubscribedMarketRules> {

    private final Param<MarketType> marketType;
    private final Param<AssetSymbol> quoteAssetSymbol;

    private MarketRules(
        Param<MarketType> marketType,
        Param<AssetSymbol> quoteAssetSymbol) {
        this.marketType = marketType;
        this.quoteAssetSymbol = quoteAssetSymbol;
    }

    static MarketRules fromYml(Yml yml) {
        return new MarketRules(
            Param.parse(yml.market_type, MarketType::valueOf),
            Param.parse(yml.quote_asset_symbol, AssetSymbol::of));
    }

    @Override
    public SubscribedMarketRules resolve(SubscriptionParams params) throws UnresolvedConfigException {
        // Both values are required and resolved under their YAML key names; either may raise
        // UnresolvedConfigException.
        MarketType marketType = this.marketType.resolve(params, "market_type");
        AssetSymbol quoteAssetSymbol = this.quoteAssetSymbol.resolve(params, "quote_asset_symbol");
        return new SubscribedMarketRules(
            marketType,
            quoteAssetSymbol);
    }

    @NotThreadSafe
    public static final class Yml {
        /**
         * Raw strings, null until the YAML supplies them.
         */
        public String market_type = null;
        public String quote_asset_symbol = null;
    }
}
