/*
 * Keeps the trigger profiles read from a YAML file in a reloading map keyed by profile id. The
 * nested Parser turns the file's trigger_profiles section into profiles, one per entry, each built
 * from that entry's global_rules through TriggerRules.fromYml. The store registers itself as its
 * own listener and then starts, so load failures and successful reloads are logged. The path comes
 * from the YmlPath binding.
 */
package io.dalbero.viper.execution.profile.trigger;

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
public final class TriggerProfileStore
        extends ReloadingMapStore<TriggerProfileId, TriggerProfile>
        implements ReloadingMapStore.IListener<TriggerProfileId, TriggerProfile> {

    private static final Logger log = LoggerFactory.getLogger(TriggerProfileStore.class);

    @Inject
    TriggerProfileStore(@YmlPath Path ymlPath) {
        super(ymlPath, new Parser());
        // The listener is added before start is called, so it is already in place for whatever
        // loads start triggers.
        addListener(this).start();
    }

    /**
     * Logs a failed load; the exception goes to the logger with its stack trace.
     */
    public void onError(Throwable t) {
        log.error("Failed to load trigger profiles.", t);
    }

    @Override
    public void onReload(
            Path path,
            ImmutableMap<TriggerProfileId, TriggerProfile> newValue,
            @Nullable ImmutableMap<TriggerProfileId, TriggerProfile> oldValue,
            Instant modifiedTime
    ) {
        // Lists the loaded ids comma-separated, for example "fast, slow" for two profiles;
        // oldValue and modifiedTime are not used.
        String names = Joiner.on(", ").join(newValue.keySet());
        log.info("Successfully loaded {} trigger profiles: {}.", newValue.size(), names);
    }

    @Immutable
    private static final class Parser
            extends YamlMapParser<TriggerProfilesYml, TriggerProfileId, TriggerProfile> {

        protected Class<TriggerProfilesYml> getYamlType() {
            return TriggerProfilesYml.class;
        }

        @Override
        protected ImmutableMap<TriggerProfileId, TriggerProfile> parse(
                Path path, @Nullable TriggerProfilesYml triggerProfilesYml
        ) {
            // A null result from reading the YAML yields an empty map rather than an error.
            if (triggerProfilesYml == null) {
                return ImmutableMap.of();
            }
            // Each YAML key becomes the profile id, and the resulting map is keyed by that id.
            return triggerProfilesYml.trigger_profiles
                    .entrySet()
                    .stream()
                    .map(e -> readProfile(e.getKey(), e.getValue()))
                    .collect(ImmutableMap.toImmutableMap(Profile::getProfileId, Function.identity()));
        }

        private static TriggerProfile readProfile(
                String profileId, TriggerProfilesYml.Profile profile) {
            // Converts the entry's raw string rules; values are parsed now but resolved only per
            // subscription.
            TriggerRules rules = TriggerRules.fromYml(profile.global_rules);
            return new TriggerProfile(TriggerProfileId.of(profileId), rules);
        }
    }

    /**
     * Qualifier that tells Guice which Path to inject into the store constructor.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface YmlPath {

    }
}
