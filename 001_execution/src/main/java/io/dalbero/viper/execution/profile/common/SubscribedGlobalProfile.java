/*
 * Pairs a global profile with one subscription's parameters, and produces concrete rules by
 * resolving the profile's unresolved rules against those parameters.
 */
package io.dalbero.viper.execution.profile.common;

import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import javax.annotation.concurrent.Immutable;

@Immutable
public abstract class SubscribedGlobalProfile<
    ProfileId,
    UnresolvedRules extends IRules<Rules>,
    Rules extends ISubscribedRules> {
  private final GlobalProfile<ProfileId, UnresolvedRules> profile;
  private final SubscriptionParams params;

  protected SubscribedGlobalProfile(
      GlobalProfile<ProfileId, UnresolvedRules> profile, SubscriptionParams params) {
    this.profile = profile;
    this.params = params;
  }

  /**
   * Resolves on every call, with nothing cached.
   */
  public final Rules getRules() {
    return profile.getRules().resolve(params);
  }
}
