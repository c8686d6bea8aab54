/*
 * Leverage form of a subscribed market-flexible profile. It binds a LeverageProfile to
 * subscription parameters so that the rules for each exchange and market resolve to
 * SubscribedLeverageRules.
 */
package io.dalbero.viper.execution.profile.leverage;

import io.dalbero.viper.execution.profile.common.SubscribedMarketFlexibleProfile;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedLeverageProfile
    extends SubscribedMarketFlexibleProfile<LeverageProfileId, LeverageRules, SubscribedLeverageRules> {

  public SubscribedLeverageProfile(
      LeverageProfile profile,
      SubscriptionParams params) {
    super(profile, params);
  }
}
