/*
 * Holds a pricing profile's id, its default PricingRules and a list of market-specific override
 * rule sets in MarketFlexibleProfile. The constructor is package-private, so instances are made
 * inside this package, as PricingProfileStore's parser does.
 */
package io.dalbero.viper.execution.profile.pricing;

import com.google.common.collect.ImmutableList;

import io.dalbero.viper.execution.profile.common.MarketFlexibleProfile;
import io.dalbero.viper.execution.profile.common.MarketOverride;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class PricingProfile extends MarketFlexibleProfile<PricingProfileId, PricingRules> {

  PricingProfile(
      PricingProfileId pricingProfileId,
      PricingRules defaultRules,
      ImmutableList<MarketOverride<PricingRules>> overrideRules) {
    super(pricingProfileId, defaultRules, overrideRules);
  }
}
