/*
 * Resolved pricing values for one subscription, as produced by PricingRules.resolve. Either
 * percentage may be null, so callers must check before unboxing.
 */
package io.dalbero.viper.execution.profile.pricing;

import io.dalbero.viper.execution.profile.common.ISubscribedRules;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedPricingRules implements ISubscribedRules {

  private final Double minTakerAdvantagePct;
  private final Double maxMakerDisadvantagePct;

  SubscribedPricingRules(
      @Nullable Double minTakerAdvantagePct, @Nullable Double maxMakerDisadvantagePct) {
    this.minTakerAdvantagePct = minTakerAdvantagePct;
    this.maxMakerDisadvantagePct = maxMakerDisadvantagePct;
  }

  @Nullable
  public Double getMinTakerAdvantagePct() {
    return minTakerAdvantagePct;
  }

  @Nullable
  public Double getMaxMakerDisadvantagePct() {
    return maxMakerDisadvantagePct;
  }

  @Override
  public String toString() {
    // Joins both values in field order through JOINER; a null value is passed to it as is.
    return JOINER.join(minTakerAdvantagePct, maxMakerDisadvantagePct);
  }
}
