/*
 * Keeps an in-memory map from pricing profile id to PricingProfile, loaded from the YAML file at
 * the injected path through ReloadingMapStore. The nested Parser receives the file read as
 * PricingProfilesYml and turns each entry into a profile with default rules and market overrides.
 * The store is its own listener, so each load result or failure is logged here.
 */
package io.dalbero.viper.execution.profile.pricing;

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
public final class PricingProfileStore extends ReloadingMapStore<PricingProfileId, PricingProfile>
    implements ReloadingMapStore.IListener<PricingProfileId, PricingProfile> {

  private static final Logger log = LoggerFactory.getLogger(PricingProfileStore.class);

  @Inject
  PricingProfileStore(@YmlPath Path ymlPath) {
    super(ymlPath, new Parser());
    // The listener is added before start() in one chained call, so loads begun by start() already
    // reach onReload and onError.
    addListener(this).start();
  }

  @Override
  public void onError(Throwable t) {
    // Logs the failure with its stack trace; nothing else is done here.
    log.error("Failed to load pricing profiles.", t);
  }

  @Override
  public void onReload(
      Path path,
      ImmutableMap<PricingProfileId, PricingProfile> newValue,
      @Nullable ImmutableMap<PricingProfileId, PricingProfile> oldValue,
      Instant modifiedTime) {
    // Only the new map is used; for ids a and b the log reads "Successfully loaded 2 pricing
    // profiles: a, b.", in the map's key order.
    String names = Joiner.on(", ").join(newValue.keySet());
    log.info("Successfully loaded {} pricing profiles: {}.", newValue.size(), names);
  }

  /**
   * Qualifier for the Path bound in PricingModule, keeping this path apart from any other Path in
   * the injector.
   */
  @BindingAnnotation
  @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
  @Retention(RetentionPolicy.RUNTIME)
  @interface YmlPath {}

  /**
   * Holds no state, so the single instance passed to super is enough.
   */
  @Immutable
  private static final class Parser
      extends YamlMapParser<PricingProfilesYml, PricingProfileId, PricingProfile> {

    @Override
    protected Class<PricingProfilesYml> getYamlType() {
      return PricingProfilesYml.class;
    }

    @Override
    protected ImmutableMap<PricingProfileId, PricingProfile> parse(
        Path path, @Nullable PricingProfilesYml pricingProfilesYml) {
      // When no document is read, the result is an empty map rather than an error.
      if (pricingProfilesYml == null) {
        return ImmutableMap.of();
      }

      // Each YAML key becomes the profile id, and the map is keyed by that same id read back
      // through getProfileId; toImmutableMap throws if two entries end up with the same id.
      return pricingProfilesYml.pricing_profiles.entrySet().stream()
          .map(e -> readProfile(e.getKey(), e.getValue()))
          .collect(ImmutableMap.toImmutableMap(Profile::getProfileId, Function.identity()));
    }

    /**
     * default_rules must be present, since fromYml reads its fields directly; override_rules
     * starts as an empty map in PricingProfilesYml, so with no entries the profile has no
     * overrides.
     */
    private static PricingProfile readProfile(String profileId, PricingProfilesYml.Profile profile) {
      PricingRules defaultRules = PricingRules.fromYml(profile.default_rules);
      // Each override key is parsed into a MarketFilter, and the overrides keep the order in which
      // the map yields its entries.
      ImmutableList<MarketOverride<PricingRules>> overrideRules =
          profile.override_rules.entrySet().stream()
              .map(e -> new MarketOverride<>(
                  MarketFilter.fromString(e.getKey()),
                  PricingRules.fromYml(e.getValue())))
              .collect(ImmutableList.toImmutableList());
      return new PricingProfile(PricingProfileId.of(profileId), defaultRules, overrideRules);
    }
  }
}
