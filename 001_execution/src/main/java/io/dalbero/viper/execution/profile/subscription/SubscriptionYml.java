/*
 * Mutable target the subscription YAML is read into: a list of entries, each naming nine profile
 * subscription strings and the accounts that use them.
 */
package io.dalbero.viper.execution.profile.subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class SubscriptionYml {

    public List<RawSubscription> subscriptions = new ArrayList<>();

    @NotThreadSafe
    public static final class RawSubscription {

        public String leverage_profile;

        public String market_profile;

        public String margin_profile;

        public String order_profile;

        public String position_profile;

        public String pricing_profile;

        public String settings_profile;

        public String sizing_profile;

        public String trigger_profile;

        /**
         * Exchange id to account name to parameter map; an account listed with no value gives a
         * null map, which SubscriptionParams.wrap turns into empty params.
         */
        public Map<String, Map<String, Map<String, Object>>> accounts = new HashMap<>();
    }
}
