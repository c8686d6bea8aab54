/*
 * Mutable target for the YAML reader; each profile name maps to a Profile with its global_rules.
 */
package io.dalbero.viper.execution.profile.trigger;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class TriggerProfilesYml {

    /**
     * Starts as an empty map, so the parser finds no profiles unless the YAML fills it.
     */
    public Map<String, Profile> trigger_profiles = new HashMap<>();

    @NotThreadSafe
    public static final class Profile {

        public TriggerRules.Yml global_rules;
    }
}
