/*
 * Thrown by PositionManager.checkPosition when the observed lots fall outside the expected range.
 * It is unchecked, and it keeps both values so that after the retries run out the caller can still
 * log the actual position.
 */
package io.dalbero.viper.execution.position;

import com.google.common.collect.Range;

import io.dalbero.zeus.client.context.market.quantity.Lots;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class PositionRangeException extends RuntimeException {

    private final Lots positionLots;
    private final Range<Lots> expectedRange;

    public PositionRangeException(Lots positionLots, Range<Lots> expectedRange) {
        super(String.format("Expected position lots: %s , actual lots: %s", expectedRange, positionLots));
        this.positionLots = positionLots;
        this.expectedRange = expectedRange;
    }

    public Lots getPositionLots() {
        return positionLots;
    }

    public Range<Lots> getExpectedRange() {
        return expectedRange;
    }
}
