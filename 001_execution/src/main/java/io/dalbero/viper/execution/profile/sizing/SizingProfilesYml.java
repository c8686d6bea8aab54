/*
 * Mutable holder the YAML is read into: profile id mapped to one default rule set plus override
 * rule sets keyed by market filter string.
 */
package io.dalbero.viper.execution.profile.sizing;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class SizingProfilesYml {

    public Map<String, Profile> sizing_profiles = new HashMap<>();

    @NotThreadSafe
    public static final class Profile {

        public SizingRules.Yml default_rules;

        public Map<String, SizingRules.Yml> override_rules = new HashMap<>();
    }
}
