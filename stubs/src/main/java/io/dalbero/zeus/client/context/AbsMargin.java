// Stand-in for io.dalbero.zeus.client.context.AbsMargin (the maker's exchange client): a non-negative amount of a
// margin asset.
package io.dalbero.zeus.client.context;

import io.dalbero.zeus.AssetSymbol;
import io.dalbero.zeus.client.context.market.MarketContext;
import io.dalbero.zeus.client.context.market.price.Price;
import io.dalbero.zeus.client.context.market.quantity.AbsLots;

import java.math.RoundingMode;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class AbsMargin extends NumericValue {

    @Nullable
    private final AssetSymbol assetSymbol;

    AbsMargin(@Nullable AssetSymbol assetSymbol, double rawValue) {
        super(rawValue, assetSymbol);
        this.assetSymbol = assetSymbol;
    }

    @Override
    protected AbsMargin withRawValue(double rawValue) {
        return new AbsMargin(assetSymbol, rawValue);
    }

    public Margin toMargin() {
        return new Margin(assetSymbol, getRawValue());
    }

    /**
     * Rounds to the lot increment with the given rounding.
     */
    public AbsLots toAbsLots(MarketContext context, Supplier<Price> price, RoundingMode rounding) {
        return toMargin().toLots(context, price, rounding).abs();
    }
}
