/*
 * Loads market profiles from a YAML file into an immutable map keyed by profile id. The injected
 * path goes to ReloadingMapStore with the nested Parser, which reads the file into
 * MarketProfilesYml and builds one MarketProfile per entry from its global rules. The store is its
 * own listener and logs failed loads as errors and successful ones with their ids.
 */
package io.dalbero.viper.execution.profile.market;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.inject.BindingAnnotation;

import io.dalbero.tinker.reloading.ReloadingMapStore;
import io.dalbero.tinker.reloading.yaml.YamlMapParser;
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
public final class MarketProfileStore extends ReloadingMapStore<MarketProfileId, MarketProfile>
    implements ReloadingMapStore.IListener<MarketProfileId, MarketProfile> {

    private static final Logger log = LoggerFactory.getLogger(MarketProfileStore.class);

    @SuppressWarnings("UnstableApiUsage")
    @Inject
    MarketProfileStore(@YmlPath Path ymlPath) {
        super(ymlPath, new Parser());
        // The listener is added before start() is called, so it is registered before any load that
        // start() begins.
        addListener(this).start();
    }

    @Override
    public void onError(Throwable t) {
        log.error("Failed to load market profiles.", t);
    }

    @Override
    public void onReload(
        Path path,
        ImmutableMap<MarketProfileId, MarketProfile> newValue,
        @Nullable ImmutableMap<MarketProfileId, MarketProfile> oldValue,
        Instant modifiedTime) {
        // For ids spot and perp the log reads "Successfully loaded 2 market profiles: spot,
        // perp."; the nullable oldValue is not used.
        String names = Joiner.on(", ").join(newValue.keySet());
        log.info("Successfully loaded {} market profiles: {}.", newValue.size(), names);
    }

    /**
     * Qualifier for the file path bound in MarketModule; runtime retention lets Guice read it at
     * injection.
     */
    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @interface YmlPath {}

    @Immutable
    private static final class Parser
        extends YamlMapParser<MarketProfilesYml, MarketProfileId, MarketProfile> {

        @Override
        protected Class<MarketProfilesYml> getYamlType() {
            return MarketProfilesYml.class;
        }

        @Override
        protected ImmutableMap<MarketProfileId, MarketProfile> parse(Path path, @Nullable MarketProfilesYml yml) {
            // A null document gives an empty map rather than an exception, so the store holds no
            // market profiles.
            if (yml == null) {
                return ImmutableMap.of();
            }
            // Each YAML key becomes the profile id and the map key; toImmutableMap throws if two
            // entries produce the same key.
            return yml.market_profiles.entrySet().stream()
                .map(e -> readProfile(e.getKey(), e.getValue()))
                .collect(ImmutableMap.toImmutableMap(Profile::getProfileId, Function.identity()));
        }

        private static MarketProfile readProfile(String profileId, MarketProfilesYml.Profile profile) {
            // fromYml reads global_rules' fields directly, so each profile needs a global_rules
            // section.
            MarketRules rules = MarketRules.fromYml(profile.global_rules);
            return new MarketProfile(MarketProfileId.of(profileId), rules);
        }
    }
}
