/*
 * Mutable shape the market YAML is read into: profiles by name, each with one global_rules
 * section.
 */
package io.dalbero.viper.execution.profile.market;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class MarketProfilesYml {
    public Map<String, Profile> market_profiles = new HashMap<>();

    @NotThreadSafe
    public static final class Profile {
        public MarketRules.Yml global_rules;
    }
}
