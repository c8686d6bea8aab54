// Stand-in for io.dalbero.zeus.client.context.market.quantity.MarginTradingQuantityContext (the maker's exchange
// client): the quantity context of a market traded on margin.
package io.dalbero.zeus.client.context.market.quantity;

import io.dalbero.zeus.AssetSymbol;
import io.dalbero.zeus.MarketSymbol;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class MarginTradingQuantityContext extends QuantityContext {

    private final AssetSymbol marginAssetSymbol;

    public MarginTradingQuantityContext(
        MarketSymbol marketSymbol,
        AssetSymbol marginAssetSymbol,
        double contractSize,
        double lotsIncrement,
        double minLots) {
        super(marketSymbol, contractSize, lotsIncrement, minLots);
        this.marginAssetSymbol = marginAssetSymbol;
    }

    public AssetSymbol getMarginAssetSymbol() {
        return marginAssetSymbol;
    }
}
