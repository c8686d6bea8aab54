/*
 * Settings profile bound to one subscription: the constructor passes the profile and its
 * SubscriptionParams to SubscribedGlobalProfile, tying SettingsRules to SubscribedSettingsRules.
 */
package io.dalbero.viper.execution.profile.settings;

import io.dalbero.viper.execution.profile.common.SubscribedGlobalProfile;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedSettingsProfile
    extends SubscribedGlobalProfile<SettingsProfileId, SettingsRules, SubscribedSettingsRules> {

  public SubscribedSettingsProfile(
      SettingsProfile profile, SubscriptionParams params) {
    super(profile, params);
  }
}
