/*
 * Immutable value holding the enabled flag and property map resolved for one subscription; only
 * the settings package can build it.
 */
package io.dalbero.viper.execution.profile.settings;

import com.google.common.collect.ImmutableMap;

import io.dalbero.viper.execution.profile.common.ISubscribedRules;

import javax.annotation.concurrent.Immutable;

/**
 * Settings resolved for one subscription: the enabled flag and the account properties to set.
 */
@Immutable
public final class SubscribedSettingsRules implements ISubscribedRules {

  private final boolean enabled;
  private final ImmutableMap<String, String> properties;

  SubscribedSettingsRules(boolean enabled, ImmutableMap<String, String> properties) {
    this.enabled = enabled;
    this.properties = properties;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public ImmutableMap<String, String> getProperties() {
    return properties;
  }

  @Override
  public String toString() {
    // Joins the flag, then the properties map, using the JOINER in scope, so the text depends on
    // that joiner's separator.
    return JOINER.join(enabled, properties);
  }
}
