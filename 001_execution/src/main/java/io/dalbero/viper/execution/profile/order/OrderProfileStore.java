/*
 * Holds a map from profile id to OrderProfile, read from a YAML file through the ReloadingMapStore
 * base, with its own Parser and itself as the listener. The Parser turns the bound
 * OrderProfilesYml object into immutable profiles. Each entry's default_rules and keyed
 * override_rules become OrderRules, and each override key becomes a MarketFilter. Load errors go
 * to onError and successful loads go to onReload, and both are only logged here. The constructor
 * registers the listener and then calls start(), so callers never start the store themselves.
 */
package io.dalbero.viper.execution.profile.order;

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
public final class OrderProfileStore extends ReloadingMapStore<OrderProfileId, OrderProfile>
        implements ReloadingMapStore.IListener<OrderProfileId, OrderProfile> {

    private static final Logger log = LoggerFactory.getLogger(OrderProfileStore.class);

    @Inject
    OrderProfileStore(@YmlPath Path ymlPath) {
        super(ymlPath, new Parser());
        // The listener is added before start() so it is already registered when loading begins.
        addListener(this).start();
    }

    @Override
    public void onError(Throwable t) {
        log.error("Failed to load order profiles.", t);
    }

    @Override
    public void onReload(
            Path path,
            ImmutableMap<OrderProfileId, OrderProfile> newValue,
            @Nullable ImmutableMap<OrderProfileId, OrderProfile> oldValue,
            Instant modifiedTime
    ) {
        // Ids are joined in the map's iteration order; an empty map logs a count of 0 and an empty
        // name list.
        var names = Joiner.on(", ").join(newValue.keySet());
        log.info("Successfully loaded {} order profiles: {}.", newValue.size(), names);
    }

    @BindingAnnotation
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @interface YmlPath {
    }

    @Immutable
    private static final class Parser extends YamlMapParser<OrderProfilesYml, OrderProfileId, OrderProfile> {

        @Override
        protected Class<OrderProfilesYml> getYamlType() {
            return OrderProfilesYml.class;
        }

        @Override
        protected ImmutableMap<OrderProfileId, OrderProfile>
        parse(Path path, @Nullable OrderProfilesYml yml) {
            // A null document object yields an empty profile map instead of an exception.
            if (yml == null) {
                return ImmutableMap.of();
            }
            // Each YAML key becomes the profile id; toImmutableMap throws IllegalArgumentException
            // if two entries produce the same id.
            return yml.order_profiles.entrySet().stream()
                    .map(e -> readProfile(e.getKey(), e.getValue()))
                    .collect(ImmutableMap.toImmutableMap(Profile::getProfileId, Function.identity()));
        }

        private static OrderProfile readProfile(
                String profileId,
                OrderProfilesYml.Profile profile
        ) {
            // fromYml reads fields of default_rules directly, so each profile entry needs a
            // default_rules section.
            var defaultRules = OrderRules.fromYml(profile.default_rules);
            // Each override key is parsed by MarketFilter.fromString; the overrides keep the
            // iteration order of the parsed map.
            var overrideRules = profile.override_rules.entrySet().stream()
                    .map(e -> new MarketOverride<>(
                            MarketFilter.fromString(e.getKey()),
                            OrderRules.fromYml(e.getValue())
                    ))
                    .collect(ImmutableList.toImmutableList());
            return new OrderProfile(OrderProfileId.of(profileId), defaultRules, overrideRules);
        }
    }
}
