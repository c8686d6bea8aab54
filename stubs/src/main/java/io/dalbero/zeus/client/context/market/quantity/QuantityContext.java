// Stand-in for io.dalbero.zeus.client.context.market.quantity.QuantityContext (the maker's exchange client): how a
// market counts its quantity in lots.
package io.dalbero.zeus.client.context.market.quantity;

import io.dalbero.zeus.MarketSymbol;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.annotation.concurrent.Immutable;

/**
 * Lots are whole multiples of the lot increment; one lot is contract size units of the base.
 */
@Immutable
public abstract class QuantityContext {

    private final MarketSymbol marketSymbol;
    private final double contractSize;
    private final double lotsIncrement;
    private final double minLots;

    QuantityContext(MarketSymbol marketSymbol, double contractSize, double lotsIncrement, double minLots) {
        this.marketSymbol = marketSymbol;
        this.contractSize = contractSize;
        this.lotsIncrement = lotsIncrement;
        this.minLots = minLots;
    }

    public MarketSymbol getMarketSymbol() {
        return marketSymbol;
    }

    public double getContractSize() {
        return contractSize;
    }

    public AbsLots getLotsIncrement() {
        return new AbsLots(this, lotsIncrement);
    }

    public AbsLots getMinLots() {
        return new AbsLots(this, minLots);
    }

    public Lots zero() {
        return new Lots(this, 0.0);
    }

    /**
     * Rounds to a multiple of the lot increment. With an increment of 0.1, 1.25 gives 1.2 DOWN and 1.3 UP.
     */
    public Lots round(double lots, RoundingMode rounding) {
        BigDecimal increment = BigDecimal.valueOf(lotsIncrement);
        return new Lots(this, BigDecimal.valueOf(lots).divide(increment, 0, rounding).multiply(increment).doubleValue());
    }

    /**
     * Rounds to the nearest multiple of the lot increment.
     */
    public Lots roundedLots(double lots) {
        return round(lots, RoundingMode.HALF_EVEN);
    }
}
