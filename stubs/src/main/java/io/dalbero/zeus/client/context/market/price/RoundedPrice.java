// Stand-in for io.dalbero.zeus.client.context.market.price.RoundedPrice (the maker's exchange client): a price on
// its market's tick grid.
package io.dalbero.zeus.client.context.market.price;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class RoundedPrice {

    private final PriceContext context;
    private final double rawValue;

    RoundedPrice(PriceContext context, double rawValue) {
        this.context = context;
        this.rawValue = rawValue;
    }

    public double getRawValue() {
        return rawValue;
    }

    public RoundedPrice addMinTickSize() {
        return context.addTicks(this, 1);
    }

    public RoundedPrice subtractMinTickSize() {
        return context.addTicks(this, -1);
    }

    public Price toPrice() {
        return Price.of(context.getMarketSymbol(), rawValue);
    }

    @Override
    public String toString() {
        return toPrice().toString();
    }
}
