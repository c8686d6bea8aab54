/*
 * Loads named risk profiles from a YAML file into an immutable map keyed by profile id. The nested
 * parser turns each entry under risk_profiles into a RiskProfile with default rules and per-market
 * overrides. Each rule set is split into task-level and order-level limits. On construction the
 * store registers itself as listener and starts; it logs the id list on each successful load and
 * the cause on failure.
 */
package io.dalbero.viper.execution.profile.risk;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.inject.BindingAnnotation;

import io.dalbero.timbersaw.Logger;
import io.dalbero.timbersaw.Timbersaw;
import io.dalbero.tinker.reloading.ReloadingMapStore;
import io.dalbero.tinker.reloading.yaml.YamlMapParser;
import io.dalbero.zeus.ExchangeId;
import io.dalbero.zeus.MarketSymbol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.file.Path;
import java.time.Instant;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@ThreadSafe
public final class RiskProfileStore extends ReloadingMapStore<RiskProfileId, RiskProfile>
    implements ReloadingMapStore.IListener<RiskProfileId, RiskProfile> {

    private static final Logger log = Timbersaw.getLogger(RiskProfileStore.class);

    @Inject
    RiskProfileStore(@YmlPath Path ymlPath) {
        super(ymlPath, new Parser());
        // The listener comes first, then start, so the first load is logged too.
        addListener(this).start();
    }

    @Override
    public void onError(Throwable t) {
        log.error("Failed to load risk profiles.", t);
    }

    @Override
    public void onReload(
        Path path,
        ImmutableMap<RiskProfileId, RiskProfile> newValue,
        @Nullable ImmutableMap<RiskProfileId, RiskProfile> oldValue,
        Instant instant
    ) {
        // Ids are joined with ", " in their string form, for example "a, b" for two profiles.
        String names = Joiner.on(", ").join(newValue.keySet());
        log.info("Successfully loaded {} risk profiles: {}.", newValue.size(), names);
    }

    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @interface YmlPath {}

    @Immutable
    private static final class Parser
        extends YamlMapParser<RiskProfilesYml, RiskProfileId, RiskProfile>
    {

        @Override
        protected Class<RiskProfilesYml> getYamlType() {
            return RiskProfilesYml.class;
        }

        @Override
        protected ImmutableMap<RiskProfileId, RiskProfile> parse(
            Path ymlPath,
            @Nullable RiskProfilesYml ymlRoot
        ) {
            // A file with no YAML root gives an empty map, so no profiles rather than an error.
            if (ymlRoot == null) {
                return ImmutableMap.of();
            }

            // The YAML map key becomes the profile id, and the value's fields fill in the rest.
            return ymlRoot.risk_profiles.entrySet()
                .stream()
                .map(e -> readProfile(e.getKey(), e.getValue()))
                .collect(ImmutableMap.toImmutableMap(RiskProfile::getProfileId, Function.identity()));
        }

        private static RiskProfile readProfile(String profileId, RiskProfilesYml.Profile yml) {
            ExchangeId exchangeId = ExchangeId.of(yml.exchange_id);
            RiskRules defaultRules = readRules(yml.default_rules);
            // Market keys become MarketSymbols. Keys that map to equal symbols make toImmutableMap
            // throw IllegalArgumentException. A profile with no market_rules keeps the empty
            // default map, so every symbol falls back to defaultRules.
            ImmutableMap<MarketSymbol, RiskRules> marketRules = yml.market_rules.entrySet()
                .stream()
                .collect(ImmutableMap.toImmutableMap(
                    e -> MarketSymbol.of(e.getKey()),
                    e -> readRules(e.getValue())
                ));
            return new RiskProfile(RiskProfileId.of(profileId), exchangeId, defaultRules, marketRules);
        }

        private static RiskRules readRules(RiskProfilesYml.Rules yml) {
            // When a section is absent, the YAML defaults give an empty part whose limits are all
            // null.
            return new RiskRules(readRulesForTask(yml.task), readRulesForOrder(yml.order));
        }

        private static RiskRules.Task readRulesForTask(RiskProfilesYml.TaskRules yml) {
            // Limits are copied as boxed Doubles without checks, so a key left out of the YAML
            // stays null here.
            return new RiskRules.Task(
                yml.max_amount,
                yml.max_cost_in_margin_asset,
                yml.max_cost_to_wallet_balance_ratio,
                yml.max_value_in_margin_asset,
                yml.max_value_to_total_value_ratio
            );
        }

        private static RiskRules.Order readRulesForOrder(RiskProfilesYml.OrderRules yml) {
            // Same pass-through for order limits. The argument order must match the Order
            // constructor, since all seven are Doubles and a swap would still compile.
            return new RiskRules.Order(
                yml.max_lots,
                yml.max_base_amount,
                yml.max_quote_amount,
                yml.max_cost_in_margin_asset,
                yml.max_cost_to_wallet_balance_ratio,
                yml.max_cost_to_total_value_ratio,
                yml.max_price_to_reference_price_diff_ratio
            );
        }

    }

}
