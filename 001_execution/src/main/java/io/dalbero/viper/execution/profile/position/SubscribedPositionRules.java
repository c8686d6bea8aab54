/*
 * Resolved position rules produced by PositionRules.resolve, holding three Double values, any of
 * which may be null when its parameter resolved to nothing.
 */
package io.dalbero.viper.execution.profile.position;

import io.dalbero.viper.execution.profile.common.ISubscribedRules;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedPositionRules implements ISubscribedRules {

    /**
     * Boxed Doubles, so a parameter without a value is held as null; the getters return these
     * fields unchanged.
     */
    private final Double absLots;
    private final Double absValue;
    private final Double absLeverage;

    SubscribedPositionRules(
            @Nullable Double absLots,
            @Nullable Double absValue,
            @Nullable Double absLeverage
    ) {
        this.absLots = absLots;
        this.absValue = absValue;
        this.absLeverage = absLeverage;
    }

    @Nullable
    public Double getAbsLots() {
        return absLots;
    }

    @Nullable
    public Double getAbsValue() {
        return absValue;
    }

    @Nullable
    public Double getAbsLeverage() {
        return absLeverage;
    }

    @Override
    public String toString() {
        // JOINER is inherited from the ISubscribedRules type hierarchy; the fields are joined in
        // the order lots, value, leverage.
        return JOINER.join(absLots, absValue, absLeverage);
    }
}
