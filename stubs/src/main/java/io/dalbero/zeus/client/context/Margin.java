// Stand-in for io.dalbero.zeus.client.context.Margin (the maker's exchange client): a signed amount of a margin asset.
package io.dalbero.zeus.client.context;

import static com.google.common.base.Preconditions.checkState;

import io.dalbero.zeus.AssetSymbol;
import io.dalbero.zeus.client.context.market.MarketContext;
import io.dalbero.zeus.client.context.market.price.Price;
import io.dalbero.zeus.client.context.market.quantity.Lots;
import io.dalbero.zeus.client.context.market.quantity.QuantityContext;

import java.math.RoundingMode;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class Margin extends NumericValue {

    @Nullable
    private final AssetSymbol assetSymbol;

    Margin(@Nullable AssetSymbol assetSymbol, double rawValue) {
        super(rawValue, assetSymbol);
        this.assetSymbol = assetSymbol;
    }

    public static Margin of(AssetSymbol assetSymbol, double rawValue) {
        return new Margin(assetSymbol, rawValue);
    }

    /**
     * A zero of no asset: a margin plus this keeps that margin's asset.
     */
    public static Margin zero() {
        return new Margin(null, 0.0);
    }

    public static Margin zero(AssetSymbol assetSymbol) {
        return new Margin(assetSymbol, 0.0);
    }

    @Override
    protected Margin withRawValue(double rawValue) {
        return new Margin(assetSymbol, rawValue);
    }

    /**
     * For a margin known to be non-negative; a negative one throws IllegalStateException.
     */
    public AbsMargin naturallyAbs() {
        checkState(!isNegative(), "Margin %s is negative", this);
        return new AbsMargin(assetSymbol, getRawValue());
    }

    /**
     * Rounds toward zero to the lot increment, so the lots never exceed this margin.
     */
    public Lots toLots(MarketContext context, Supplier<Price> price) {
        return toLots(context, price, RoundingMode.DOWN);
    }

    /**
     * Linear market: lots = margin / (contract size x price). The price is read only for a non-zero margin.
     */
    Lots toLots(MarketContext context, Supplier<Price> price, RoundingMode rounding) {
        QuantityContext quantity = context.getQuantityContext();
        if (isZero()) {
            return quantity.zero();
        }
        return quantity.round(getRawValue() / (quantity.getContractSize() * price.get().getRawValue()), rounding);
    }
}
