/*
 * Typed string key naming a pricing profile; instances come only from of(), which wraps the string
 * through StringKey.
 */
package io.dalbero.viper.execution.profile.pricing;

import io.dalbero.zeus.StringKey;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class PricingProfileId extends StringKey {

  private PricingProfileId(String stringValue) {
    super(stringValue);
  }

  public static PricingProfileId of(String stringValue) {
    return new PricingProfileId(stringValue);
  }
}
