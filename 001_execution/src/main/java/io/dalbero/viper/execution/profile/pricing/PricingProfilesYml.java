/*
 * Mutable holder the pricing YAML is read into: pricing_profiles maps each profile id to a Profile
 * with default_rules and override_rules keyed by market filter text.
 */
package io.dalbero.viper.execution.profile.pricing;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class PricingProfilesYml {

  public Map<String, Profile> pricing_profiles = new HashMap<>();

  @NotThreadSafe
  public static final class Profile {

    public PricingRules.Yml default_rules;
    /**
     * Initialized empty so a profile read without overrides still has a map to stream.
     */
    public Map<String, PricingRules.Yml> override_rules = new HashMap<>();
  }
}
