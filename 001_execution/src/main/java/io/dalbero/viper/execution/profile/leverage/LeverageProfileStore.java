/*
 * Loads leverage profiles from a YAML file into a map keyed by profile id and keeps that map
 * current through the reloading store it extends. Guice supplies the file path through the YmlPath
 * qualifier. The nested parser turns the bound YAML object into LeverageProfile instances. The
 * store listens to its own load events so that it can log successes and failures. A null document
 * yields an empty map rather than an error.
 */
package io.dalbero.viper.execution.profile.leverage;

import static com.google.common.collect.ImmutableList.toImmutableList;
import static com.google.common.collect.ImmutableMap.toImmutableMap;
import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;
import static java.util.function.Function.identity;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.inject.BindingAnnotation;

import io.dalbero.tinker.reloading.ReloadingMapStore;
import io.dalbero.tinker.reloading.yaml.YamlMapParser;
import io.dalbero.viper.execution.profile.common.MarketFilter;
import io.dalbero.viper.execution.profile.common.MarketOverride;
import io.dalbero.viper.execution.profile.common.Profile;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;
import java.nio.file.Path;
import java.time.Instant;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@ThreadSafe
public final class LeverageProfileStore
    extends ReloadingMapStore<LeverageProfileId, LeverageProfile>
    implements ReloadingMapStore.IListener<LeverageProfileId, LeverageProfile> {
  private static final Logger log = LoggerFactory.getLogger(LeverageProfileStore.class);

  @Inject
  LeverageProfileStore(@YmlPath Path ymlPath) {
    // The parser holds no state, so one instance serves every reload.
    super(ymlPath, new Parser());
    // The listener is registered before start() so that events from the first load reach onReload
    // and onError.
    addListener(this).start();
  }

  @Override
  public void onError(Throwable t) {
    log.error("Failed to load leverage profiles.", t);
  }

  @Override
  public void onReload(
      Path path,
      ImmutableMap<LeverageProfileId, LeverageProfile> newValue,
      @Nullable ImmutableMap<LeverageProfileId, LeverageProfile> oldValue,
      Instant modifiedTime) {
    // Logs only the new key set; oldValue and modifiedTime are not used here.
    String names = Joiner.on(", ").join(newValue.keySet());
    log.info("Successfully loaded {} leverage profiles: {}.", newValue.size(), names);
  }

  /**
   * Qualifier that tells the injected Path apart from any other Path binding.
   */
  @BindingAnnotation
  @Target({FIELD, PARAMETER, METHOD})
  @Retention(RUNTIME)
  @interface YmlPath {}

  @Immutable
  private static final class Parser
      extends YamlMapParser<LeverageProfilesYml, LeverageProfileId, LeverageProfile> {

    @Override
    protected Class<LeverageProfilesYml> getYamlType() {
      return LeverageProfilesYml.class;
    }

    @Override
    protected ImmutableMap<LeverageProfileId, LeverageProfile> parse(
        Path path, @Nullable LeverageProfilesYml leverageProfilesYml) {
      // A null document becomes an empty map instead of failing.
      if (leverageProfilesYml == null) {
        return ImmutableMap.of();
      }
      // Each YAML key becomes one profile. toImmutableMap throws IllegalArgumentException if two
      // entries produce the same profile id.
      return leverageProfilesYml.leverage_profiles.entrySet().stream()
          .map(e -> readProfile(e.getKey(), e.getValue()))
          .collect(toImmutableMap(Profile::getProfileId, identity()));
    }

    private static LeverageProfile readProfile(String profileId, LeverageProfilesYml.Profile profile) {
      LeverageRules defaultRules = LeverageRules.fromYml(profile.default_rules);
      // Each override entry pairs a market filter parsed from its key with rules parsed from its
      // value. The list order follows the iteration order of the override map.
      ImmutableList<MarketOverride<LeverageRules>> overrideRules =
          profile.override_rules.entrySet().stream()
              .map(
                  e ->
                      new MarketOverride<>(
                          MarketFilter.fromString(e.getKey()), LeverageRules.fromYml(e.getValue())))
              .collect(toImmutableList());
      return new LeverageProfile(LeverageProfileId.of(profileId), defaultRules, overrideRules);
    }
  }
}
