/*
 * Concrete margin values for one subscription, produced by MarginRules.resolve: a multiplier and
 * long and short leverage limits that always hold a number, plus a virtual-margin asset and an
 * equity offset that may be null.
 */
package io.dalbero.viper.execution.profile.margin;

import io.dalbero.viper.execution.profile.common.ISubscribedRules;
import io.dalbero.zeus.AssetSymbol;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedMarginRules implements ISubscribedRules {

    private final double multiplier;
    private final double maxLongLeverage;
    private final double maxShortLeverage;
    private final AssetSymbol useVirtualMargin;
    /**
     * Boxed Double so that an absent offset can be stored as null; the three required values are
     * primitives.
     */
    private final Double equityOffset;

    SubscribedMarginRules(
        double multiplier,
        double maxLongLeverage,
        double maxShortLeverage,
        @Nullable AssetSymbol useVirtualMargin,
        @Nullable Double equityOffset) {
        this.multiplier = multiplier;
        this.maxLongLeverage = maxLongLeverage;
        this.maxShortLeverage = maxShortLeverage;
        this.useVirtualMargin = useVirtualMargin;
        this.equityOffset = equityOffset;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public double getMaxLongLeverage() {
        return maxLongLeverage;
    }

    public double getMaxShortLeverage() {
        return maxShortLeverage;
    }

    @Nullable
    public AssetSymbol getUseVirtualMargin() {
        return useVirtualMargin;
    }

    @Nullable
    public Double getEquityOffset() {
        return equityOffset;
    }

    @Override
    public String toString() {
        // JOINER is inherited from ISubscribedRules; the five values are passed in constructor
        // order.
        return JOINER.join(
            multiplier, maxLongLeverage, maxShortLeverage, useVirtualMargin, equityOffset);
    }
}
