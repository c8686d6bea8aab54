// Stand-in for io.dalbero.zeus.client.context.market.quantity.AbsLots (the maker's exchange client): a non-negative
// quantity of one market.
package io.dalbero.zeus.client.context.market.quantity;

import io.dalbero.zeus.client.context.NumericValue;
import io.dalbero.zeus.common.TradingDirection;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class AbsLots extends NumericValue {

    private final QuantityContext context;

    AbsLots(QuantityContext context, double rawValue) {
        super(rawValue, context.getMarketSymbol());
        this.context = context;
    }

    @Override
    protected AbsLots withRawValue(double rawValue) {
        return new AbsLots(context, rawValue);
    }

    /**
     * LONG keeps the size, SHORT negates it, and the zero direction gives zero lots.
     */
    public Lots withDirection(TradingDirection direction) {
        return new Lots(context, switch (direction) {
            case LONG -> getRawValue();
            case SHORT -> -getRawValue();
            case NONE -> 0.0;
        });
    }
}
