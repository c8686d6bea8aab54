/*
 * Mutable holder the settings YAML is read into: settings_profiles maps each profile id to a
 * Profile carrying global_rules.
 */
package io.dalbero.viper.execution.profile.settings;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class SettingsProfilesYml {

  public Map<String, Profile> settings_profiles = new HashMap<>();

  @NotThreadSafe
  public static final class Profile {

    public SettingsRules.Yml global_rules;
  }
}
