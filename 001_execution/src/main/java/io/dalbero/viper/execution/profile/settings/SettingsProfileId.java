/*
 * Typed string key naming a settings profile; instances come only from of(), which wraps the
 * string.
 */
package io.dalbero.viper.execution.profile.settings;

import io.dalbero.zeus.StringKey;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SettingsProfileId extends StringKey {

  private SettingsProfileId(String stringValue) {
    super(stringValue);
  }

  public static SettingsProfileId of(String stringValue) {
    return new SettingsProfileId(stringValue);
  }
}
