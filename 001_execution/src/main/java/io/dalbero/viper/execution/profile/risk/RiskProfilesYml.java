/*
 * Mutable objects a YAML reader fills from the risk profile file. They hold profiles by name, each
 * with an exchange, default rules and per-market rules, and every rule set is split into task and
 * order limits.
 */
package io.dalbero.viper.execution.profile.risk;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class RiskProfilesYml {

    public Map<String, Profile> risk_profiles = new HashMap<>();

    @NotThreadSafe
    public static final class Profile {

        public String exchange_id;
        public Rules default_rules;
        /**
         * Starts empty, so a profile without market_rules has no overrides.
         */
        public Map<String, Rules> market_rules = new HashMap<>();

    }

    @NotThreadSafe
    public static final class Rules {

        /**
         * Pre-built, so an omitted task or order section leaves all its limits null instead of the
         * section itself being null.
         */
        public TaskRules task = new TaskRules();
        public OrderRules order = new OrderRules();

    }

    @NotThreadSafe
    public static final class TaskRules {

        public Double max_amount;
        public Double max_cost_in_margin_asset;
        public Double max_cost_to_wallet_balance_ratio;
        public Double max_value_in_margin_asset;
        public Double max_value_to_total_value_ratio;

    }

    @NotThreadSafe
    public static final class OrderRules {
        public Double max_lots;
        public Double max_base_amount;
        public Double max_quote_amount;
        public Double max_cost_in_margin_asset;
        public Double max_cost_to_wallet_balance_ratio;
        public Double max_cost_to_total_value_ratio;
        public Double max_price_to_reference_price_diff_ratio;
    }

}
