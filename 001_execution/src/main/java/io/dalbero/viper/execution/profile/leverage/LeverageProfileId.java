/*
 * Typed string key for a leverage profile; the private constructor leaves of as the only way to
 * make one.
 */
package io.dalbero.viper.execution.profile.leverage;

import io.dalbero.zeus.StringKey;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class LeverageProfileId extends StringKey {

  private LeverageProfileId(String stringValue) {
    super(stringValue);
  }

  public static LeverageProfileId of(String stringValue) {
    return new LeverageProfileId(stringValue);
  }
}
