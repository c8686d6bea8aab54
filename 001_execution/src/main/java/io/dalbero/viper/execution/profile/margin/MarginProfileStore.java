/*
 * Loads margin profiles from a YAML file into an immutable map keyed by profile id. The injected
 * path goes to ReloadingMapStore together with the nested Parser, which reads the file into
 * MarginProfilesYml and turns each entry into a MarginProfile with default rules and market
 * overrides. The store is its own listener, so failed loads are logged as errors and successful
 * ones log the ids they found.
 */
package io.dalbero.viper.execution.profile.margin;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.inject.BindingAnnotation;

import io.dalbero.tinker.reloading.ReloadingMapStore;
import io.dalbero.tinker.reloading.yaml.YamlMapParser;
import io.dalbero.viper.execution.profile.common.MarketFilter;
import io.dalbero.viper.execution.profile.common.MarketOverride;
import io.dalbero.viper.execution.profile.common.Profile;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@ThreadSafe
public final class MarginProfileStore extends ReloadingMapStore<MarginProfileId, MarginProfile>
    implements ReloadingMapStore.IListener<MarginProfileId, MarginProfile> {

    private static final Logger log = LoggerFactory.getLogger(MarginProfileStore.class);

    @SuppressWarnings("UnstableApiUsage")
    @Inject
    MarginProfileStore(@YmlPath Path ymlPath) {
        super(ymlPath, new Parser());
        // The listener is added before start() is called, so it is registered before any load that
        // start() begins.
        addListener(this).start();
    }

    @Override
    public void onError(Throwable t) {
        log.error("Failed to load margin profiles.", t);
    }

    @Override
    public void onReload(
        Path path,
        ImmutableMap<MarginProfileId, MarginProfile> newValue,
        @Nullable ImmutableMap<MarginProfileId, MarginProfile> oldValue,
        Instant modifiedTime) {
        // Only the new map is reported; for ids a and b the log reads "Successfully loaded 2
        // margin profiles: a, b.", and the nullable oldValue is not used.
        String names = Joiner.on(", ").join(newValue.keySet());
        log.info("Successfully loaded {} margin profiles: {}.", newValue.size(), names);
    }

    /**
     * Qualifier for the file path bound in MarginModule; runtime retention lets Guice read it when
     * it injects the constructor.
     */
    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @interface YmlPath {}

    @Immutable
    private static final class Parser
        extends YamlMapParser<MarginProfilesYml, MarginProfileId, MarginProfile> {

        @Override
        protected Class<MarginProfilesYml> getYamlType() {
            return MarginProfilesYml.class;
        }

        @Override
        protected ImmutableMap<MarginProfileId, MarginProfile> parse(
            Path path, @Nullable MarginProfilesYml yml) {
            // A null document gives an empty map rather than an exception, so the store then holds
            // no margin profiles.
            if (yml == null) {
                return ImmutableMap.of();
            }
            // Each YAML key becomes the profile's id, and the result is keyed by getProfileId;
            // toImmutableMap throws if two entries produce the same key.
            return yml.margin_profiles.entrySet().stream()
                .map(e -> readProfile(e.getKey(), e.getValue()))
                .collect(ImmutableMap.toImmutableMap(Profile::getProfileId, Function.identity()));
        }

        private static MarginProfile readProfile(
            String profileId, MarginProfilesYml.Profile profile) {
            // fromYml reads the fields of default_rules directly, so each profile needs a
            // default_rules section.
            MarginRules defaultRules = MarginRules.fromYml(profile.default_rules);
            // Each override_rules key is parsed by MarketFilter.fromString and paired with its own
            // rules; the list follows the map's iteration order.
            ImmutableList<MarketOverride<MarginRules>> overrideRules =
                profile.override_rules.entrySet().stream()
                    .map(
                        e ->
                            new MarketOverride<>(
                                MarketFilter.fromString(e.getKey()), MarginRules.fromYml(e.getValue())))
                    .collect(ImmutableList.toImmutableList());
            return new MarginProfile(MarginProfileId.of(profileId), defaultRules, overrideRules);
        }
    }
}
