/*
 * Unchecked exception reporting that a position's lots fell outside an expected range. It keeps
 * the actual lots and the range so callers can inspect them, and prints both in the message, range
 * first.
 */
package io.dalbero.viper.execution.position;

import com.google.common.collect.Range;

import io.dalbero.zeus.client.context.market.quantity.Lots;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class BadPositionLotsException extends RuntimeException {

  private final Lots positionLots;
  private final Range<Lots> expectedRange;

  public BadPositionLotsException(Lots positionLots, Range<Lots> expectedRange) {
    super(String.format(
        "Expected position lots: %s , actual lots: %s",
        expectedRange, positionLots));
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
