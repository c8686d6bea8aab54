/*
 * Mutable target type handed to the YAML parser. Profile names map to a default rule block plus
 * override blocks keyed by market filter text.
 */
package io.dalbero.viper.execution.profile.leverage;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class LeverageProfilesYml {

  public Map<String, LeverageProfilesYml.Profile> leverage_profiles = new HashMap<>();

  @NotThreadSafe
  public static final class Profile {

    public LeverageRules.Yml default_rules;
    public Map<String, LeverageRules.Yml> override_rules = new HashMap<>();
  }
}
