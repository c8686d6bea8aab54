/*
 * Defines the two kinds of bound, each pairing the function that combines thresholds and tests
 * amounts with the rounding used when converting limits into lots. An upper bound uses min and
 * rounds DOWN, toward zero. A lower bound uses max and rounds UP, away from zero. For non-negative
 * amounts, both roundings tighten the bound.
 */
package io.dalbero.viper.execution.profile.common;

import io.dalbero.zeus.client.context.NumericValue;
import io.dalbero.zeus.client.context.market.quantity.AbsLots;

import java.math.RoundingMode;
import java.util.function.BiFunction;

import javax.annotation.concurrent.Immutable;

@Immutable
public enum LotsThresholdsType {

    UPPER_BOUND(NumericValue::min, RoundingMode.DOWN),
    LOWER_BOUND(NumericValue::max, RoundingMode.UP),
    ;

    private final BiFunction<AbsLots, AbsLots, AbsLots> fn;

    private final RoundingMode rounding;

    LotsThresholdsType(
        BiFunction<AbsLots, AbsLots, AbsLots> fn,
        RoundingMode rounding
    ) {
        this.fn = fn;
        this.rounding = rounding;
    }

    BiFunction<AbsLots, AbsLots, AbsLots> getFn() {
        return fn;
    }

    RoundingMode getRounding() {
        return rounding;
    }
}
