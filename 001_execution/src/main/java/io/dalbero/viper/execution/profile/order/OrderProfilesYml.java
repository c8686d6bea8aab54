/*
 * Mutable YAML binding: profiles keyed by id, each with one default rule set and further rule sets
 * keyed by market filter text.
 */
package io.dalbero.viper.execution.profile.order;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class OrderProfilesYml {

    public Map<String, Profile> order_profiles = new HashMap<>();

    @NotThreadSafe
    public static final class Profile {

        public OrderRules.Yml default_rules;
        public Map<String, OrderRules.Yml> override_rules = new HashMap<>();
    }
}
