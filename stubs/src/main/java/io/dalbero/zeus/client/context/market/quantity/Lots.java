// Stand-in for io.dalbero.zeus.client.context.market.quantity.Lots (the maker's exchange client): a signed quantity
// of one market, positive long and negative short.
package io.dalbero.zeus.client.context.market.quantity;

import static com.google.common.base.Preconditions.checkState;

import io.dalbero.zeus.MarketSymbol;
import io.dalbero.zeus.client.context.Margin;
import io.dalbero.zeus.client.context.NumericValue;
import io.dalbero.zeus.client.context.market.price.Price;
import io.dalbero.zeus.common.TradingDirection;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Lots extends NumericValue {

    private final QuantityContext context;

    Lots(QuantityContext context, double rawValue) {
        super(rawValue, context.getMarketSymbol());
        this.context = context;
    }

    @Override
    protected Lots withRawValue(double rawValue) {
        return new Lots(context, rawValue);
    }

    public MarketSymbol getMarketSymbol() {
        return context.getMarketSymbol();
    }

    public TradingDirection getTradingDirection() {
        return TradingDirection.of(getRawValue());
    }

    public AbsLots abs() {
        return new AbsLots(context, Math.abs(getRawValue()));
    }

    /**
     * For lots known to be non-negative; negative lots throw IllegalStateException.
     */
    public AbsLots naturallyAbs() {
        checkState(!isNegative(), "Lots %s are negative", this);
        return abs();
    }

    /**
     * Linear market: lots x contract size x price, in the margin asset, keeping the sign. The context must be a
     * MarginTradingQuantityContext.
     */
    public Margin toMargin(Price price) {
        MarginTradingQuantityContext marginContext = (MarginTradingQuantityContext) context;
        return Margin.of(
            marginContext.getMarginAssetSymbol(),
            getRawValue() * marginContext.getContractSize() * price.getRawValue());
    }
}
