// Stand-in for io.dalbero.zeus.client.context.market.price.PriceContext (the maker's exchange client): the tick
// grid of one market's prices.
package io.dalbero.zeus.client.context.market.price;

import io.dalbero.zeus.MarketSymbol;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class PriceContext {

    private final MarketSymbol marketSymbol;
    private final double tickSize;

    public PriceContext(MarketSymbol marketSymbol, double tickSize) {
        this.marketSymbol = marketSymbol;
        this.tickSize = tickSize;
    }

    /**
     * Rounds to a multiple of the tick size.
     */
    public RoundedPrice round(Price price, RoundingMode rounding) {
        BigDecimal tick = BigDecimal.valueOf(tickSize);
        return new RoundedPrice(this, BigDecimal.valueOf(price.getRawValue()).divide(tick, 0, rounding).multiply(tick).doubleValue());
    }

    RoundedPrice addTicks(RoundedPrice price, int ticks) {
        BigDecimal offset = BigDecimal.valueOf(tickSize).multiply(BigDecimal.valueOf(ticks));
        return new RoundedPrice(this, BigDecimal.valueOf(price.getRawValue()).add(offset).doubleValue());
    }

    MarketSymbol getMarketSymbol() {
        return marketSymbol;
    }
}
