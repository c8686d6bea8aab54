/*
 * Mutable shape the margin YAML is read into: profiles by name, each holding default rules plus
 * override rules keyed by a market filter string.
 */
package io.dalbero.viper.execution.profile.margin;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class MarginProfilesYml {
    public Map<String, Profile> margin_profiles = new HashMap<>();

    @NotThreadSafe
    public static final class Profile {
        public MarginRules.Yml default_rules;
        public Map<String, MarginRules.Yml> override_rules = new HashMap<>();
    }
}
