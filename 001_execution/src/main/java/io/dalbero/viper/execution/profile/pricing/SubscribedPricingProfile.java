/*
 * Pricing profile bound to one subscription: the constructor passes the profile and its
 * SubscriptionParams to SubscribedMarketFlexibleProfile, whose type arguments tie PricingRules to
 * SubscribedPricingRules.
 */
package io.dalbero.viper.execution.profile.pricing;

import io.dalbero.viper.execution.profile.common.SubscribedMarketFlexibleProfile;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedPricingProfile
    extends SubscribedMarketFlexibleProfile<
        PricingProfileId, PricingRules, SubscribedPricingRules> {

  public SubscribedPricingProfile(
      PricingProfile profile, SubscriptionParams params) {
    super(profile, params);
  }
}
