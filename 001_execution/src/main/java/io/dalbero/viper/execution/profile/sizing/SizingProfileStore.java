/*
 * Keeps the current map of sizing profiles read from a YAML file, reloading it through the
 * ReloadingMapStore base class. The nested Parser turns the file, read as SizingProfilesYml, into
 * SizingProfile objects: each entry's default rules and each market-filter override are converted
 * with SizingRules.fromYml. The store is its own listener, logging the error when a load fails and
 * the loaded profile ids when one succeeds.
 */
package io.dalbero.viper.execution.profile.sizing;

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
public final class SizingProfileStore
        extends ReloadingMapStore<SizingProfileId, SizingProfile>
        implements ReloadingMapStore.IListener<SizingProfileId, SizingProfile> {

    private static final Logger log = LoggerFactory.getLogger(SizingProfileStore.class);

    @Inject
    SizingProfileStore(@YmlPath Path ymlPath) {
        // Because start() runs in the constructor, SizingModule's eager binding starts the store
        // as soon as the injector is created.
        super(ymlPath, new Parser());
        addListener(this).start();
    }

    @Override
    public void onError(Throwable t) {
        log.error("Failed to load sizing profiles.", t);
    }

    @Override
    public void onReload(
            Path path,
            ImmutableMap<SizingProfileId, SizingProfile> newValue,
            @Nullable ImmutableMap<SizingProfileId, SizingProfile> oldValue,
            Instant modifiedTime
    ) {
        // Joins the ids' toString() values with ", " for the log line.
        String names = Joiner.on(", ").join(newValue.keySet());
        log.info("Successfully loaded {} sizing profiles: {}.", newValue.size(), names);
    }

    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface YmlPath {}

    @Immutable
    private static final class Parser
            extends YamlMapParser<SizingProfilesYml, SizingProfileId, SizingProfile> {

        @Override
        protected Class<SizingProfilesYml> getYamlType() {
            return SizingProfilesYml.class;
        }

        @Override
        protected ImmutableMap<SizingProfileId, SizingProfile> parse(
                Path path,
                @Nullable SizingProfilesYml sizingProfilesYml) {
            // A null document yields no profiles rather than an error.
            if (sizingProfilesYml == null) {
                return ImmutableMap.of();
            }
            // Each key under sizing_profiles becomes the profile id, and the result is keyed by
            // the id stored in each built profile; toImmutableMap throws if two ids are equal.
            return sizingProfilesYml.sizing_profiles.entrySet().stream()
                    .map(e -> readProfile(e.getKey(), e.getValue()))
                    .collect(ImmutableMap.toImmutableMap(Profile::getProfileId, Function.identity()));
        }

        private static SizingProfile readProfile(String profileId, SizingProfilesYml.Profile profile) {
            // A profile without default_rules reaches fromYml as null and fails on its first field
            // access.
            SizingRules defaultRules = SizingRules.fromYml(profile.default_rules);
            ImmutableList<MarketOverride<SizingRules>> overrideRules = profile.override_rules.entrySet().stream()
                    .map(e -> new MarketOverride<>(MarketFilter.fromString(e.getKey()), SizingRules.fromYml(e.getValue())))
                    .collect(ImmutableList.toImmutableList());
            return new SizingProfile(SizingProfileId.of(profileId), defaultRules, overrideRules);
        }
    }
}
