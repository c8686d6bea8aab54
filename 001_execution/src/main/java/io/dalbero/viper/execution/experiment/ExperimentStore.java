/*
 * Loads named experiments from one YAML file through ReloadingMapStore, which is given the nested
 * Parser and this store as listener. The parser turns each entry under experiments into an
 * Experiment: the markets per exchange, the groups in file order, and the default group found
 * among them by name. The listener methods only log the result of each load. Callers look
 * experiments up by name through getExperiment, and the file path reaches the constructor through
 * the YmlPath qualifier.
 */
package io.dalbero.viper.execution.experiment;

import static com.google.common.collect.ImmutableList.toImmutableList;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.inject.BindingAnnotation;

import io.dalbero.tinker.reloading.ReloadingMapStore;
import io.dalbero.tinker.reloading.yaml.YamlMapParser;
import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.zeus.AccountId;
import io.dalbero.zeus.ExchangeId;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the experiments from one YAML file, keyed by name, and acts as its own listener to log
 * each load or failure.
 */
@Singleton
@ThreadSafe
public final class ExperimentStore
    extends ReloadingMapStore<ExperimentName, Experiment>
    implements ReloadingMapStore.IListener<ExperimentName, Experiment> {

    private static final Logger log = LoggerFactory.getLogger(ExperimentStore.class);

    @Inject
    ExperimentStore(@YmlPath Path ymlPath) {
        // Parser has no fields, so one instance serves every reload of this store.
        super(ymlPath, new Parser());
        // The listener is added before start so the first load is logged as well.
        addListener(this).start();
    }

    /**
     * Throws NoSuchElementException for an experiment the file does not define.
     */
    public Experiment getExperiment(ExperimentName experimentName) {
        return get(experimentName);
    }

    /**
     * Called with the failure of a load, for example a YAML error or the unknown default_group
     * thrown by readExperiment.
     */
    @Override
    public void onError(Throwable t) {
        log.error("Failed to load experiments.", t);
    }

    @Override
    public void onReload(
        Path path,
        ImmutableMap<ExperimentName, Experiment> newValue,
        @Nullable ImmutableMap<ExperimentName, Experiment> oldValue,
        Instant modifiedTime
    ) {
        // Names are joined in the map's order; with experiments a and b the line reads
        // "Successfully loaded 2 experiments: a, b.".
        String names = Joiner.on(", ").join(newValue.keySet());
        log.info("Successfully loaded {} experiments: {}.", newValue.size(), names);
    }

    @Immutable
    private static final class Parser extends YamlMapParser<ExperimentsYml, ExperimentName, Experiment> {

        @Override
        protected Class<ExperimentsYml> getYamlType() {
            return ExperimentsYml.class;
        }

        @Override
        protected ImmutableMap<ExperimentName, Experiment> parse(Path path, @Nullable ExperimentsYml yml) {
            // A null document yields no experiments instead of an exception.
            if (yml == null) {
                return ImmutableMap.of();
            }
            // Each file key becomes an ExperimentName, and its value is read by readExperiment;
            // one bad experiment throws and fails the whole parse.
            return yml.experiments.entrySet()
                .stream()
                .collect(ImmutableMap.toImmutableMap(
                    e -> ExperimentName.of(e.getKey()),
                    e -> readExperiment(e.getValue())
                ));
        }

        /**
         * default_group must name one of groups, or the whole load fails.
         */
        private static Experiment readExperiment(ExperimentsYml.Experiment yml) {
            ImmutableSetMultimap.Builder<ExchangeId, CanonicalMarketSymbol> markets = ImmutableSetMultimap.builder();
            // The multimap keeps a set per exchange, so a symbol listed twice for one exchange is
            // kept once.
            yml.unified_market_codes.forEach((exchangeId, symbols) -> symbols.forEach(
                symbol -> markets.put(ExchangeId.of(exchangeId), CanonicalMarketSymbol.of(symbol))));
            ImmutableList<ExperimentGroup> groups = yml.groups.stream()
                .map(Parser::readGroup)
                .collect(toImmutableList());
            // Matches on the group's string value, and the first match in file order wins;
            // default_group control with groups control and wide picks control, while
            // default_group x throws.
            ExperimentGroup defaultGroup = groups.stream()
                .filter(group -> group.getName().getStringValue().equals(yml.default_group))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown default_group " + yml.default_group));
            return new Experiment(markets.build(), defaultGroup, groups);
        }

        /**
         * A group that omits a list keeps the empty map that ExperimentsYml starts with, so it
         * gets an empty set.
         */
        private static ExperimentGroup readGroup(ExperimentsYml.Group yml) {
            return new ExperimentGroup(
                ExperimentGroupName.of(yml.name),
                yml.weight,
                readAccountIds(yml.whitelist_account_ids),
                readAccountIds(yml.blacklist_account_ids)
            );
        }

        /**
         * Flattens exchange id to names; {ex: [vip, blocked]} gives AccountId.of("ex", "vip") and
         * AccountId.of("ex", "blocked"), and repeats collapse in the set.
         */
        private static ImmutableSet<AccountId> readAccountIds(Map<String, List<String>> accountNames) {
            ImmutableSet.Builder<AccountId> accountIds = ImmutableSet.builder();
            accountNames.forEach((exchangeId, names) -> names.forEach(
                name -> accountIds.add(AccountId.of(exchangeId, name))));
            return accountIds.build();
        }
    }

    /**
     * Qualifier that ties the bound Path to this store's constructor parameter.
     */
    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @interface YmlPath {}
}
