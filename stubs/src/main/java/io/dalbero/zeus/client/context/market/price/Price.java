// Stand-in for io.dalbero.zeus.client.context.market.price.Price (the maker's exchange client): a price of one
// market, in its margin asset per base unit.
package io.dalbero.zeus.client.context.market.price;

import io.dalbero.zeus.MarketSymbol;
import io.dalbero.zeus.client.context.NumericValue;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Price extends NumericValue {

    private final MarketSymbol marketSymbol;

    private Price(MarketSymbol marketSymbol, double rawValue) {
        super(rawValue, marketSymbol);
        this.marketSymbol = marketSymbol;
    }

    public static Price of(MarketSymbol marketSymbol, double rawValue) {
        return new Price(marketSymbol, rawValue);
    }

    public static Price of(String marketSymbol, double rawValue) {
        return of(MarketSymbol.of(marketSymbol), rawValue);
    }

    @Override
    protected Price withRawValue(double rawValue) {
        return new Price(marketSymbol, rawValue);
    }
}
