/*
 * Mutable YAML binding: position profiles keyed by id, each with one default rule set and further
 * rule sets keyed by market filter text.
 */
package io.dalbero.viper.execution.profile.position;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class PositionProfilesYml {

    public Map<String, Profile> position_profiles = new HashMap<>();

    @NotThreadSafe
    public static final class Profile {

        public PositionRules.Yml default_rules;
        public Map<String, PositionRules.Yml> override_rules = new HashMap<>();
    }
}
