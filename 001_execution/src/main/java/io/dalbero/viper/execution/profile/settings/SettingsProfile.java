/*
 * Settings profile: an id with one rule set held by GlobalProfile, with no market overrides; built
 * only inside this package.
 */
package io.dalbero.viper.execution.profile.settings;

import io.dalbero.viper.execution.profile.common.GlobalProfile;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SettingsProfile extends GlobalProfile<SettingsProfileId, SettingsRules> {

  SettingsProfile(SettingsProfileId settingsProfileId, SettingsRules rules) {
    super(settingsProfileId, rules);
  }
}
