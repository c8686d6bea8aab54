/*
 * Keeps an in-memory map from settings profile id to SettingsProfile, loaded from the YAML file at
 * the injected path through ReloadingMapStore. The nested Parser turns each settings_profiles
 * entry into a profile with one global rule set, and the store listens to itself so every load
 * result or failure is logged.
 */
package io.dalbero.viper.execution.profile.settings;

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
public final class SettingsProfileStore extends ReloadingMapStore<SettingsProfileId, SettingsProfile>
    implements ReloadingMapStore.IListener<SettingsProfileId, SettingsProfile> {

  private static final Logger log = LoggerFactory.getLogger(SettingsProfileStore.class);

  @Inject
  SettingsProfileStore(@YmlPath Path ymlPath) {
    super(ymlPath, new Parser());
    // Adding the listener before start() lets loads begun by start() reach onReload and onError.
    addListener(this).start();
  }

  @Override
  public void onError(Throwable t) {
    // Logs the failure with its stack trace and does nothing more.
    log.error("Failed to load settings profiles.", t);
  }

  @Override
  public void onReload(
      Path path,
      ImmutableMap<SettingsProfileId, SettingsProfile> newValue,
      @Nullable ImmutableMap<SettingsProfileId, SettingsProfile> oldValue,
      Instant modifiedTime) {
    String names = Joiner.on(", ").join(newValue.keySet());
    // Ignores the old map; ids x and y log "Successfully loaded 2 settings profiles: x, y.".
    log.info("Successfully loaded {} settings profiles: {}.", newValue.size(), names);
  }

  /**
   * Qualifier for the Path bound in SettingsModule.
   */
  @BindingAnnotation
  @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
  @Retention(RetentionPolicy.RUNTIME)
  @interface YmlPath {}

  @Immutable
  private static final class Parser
      extends YamlMapParser<SettingsProfilesYml, SettingsProfileId, SettingsProfile> {

    @Override
    protected Class<SettingsProfilesYml> getYamlType() {
      return SettingsProfilesYml.class;
    }

    @Override
    protected ImmutableMap<SettingsProfileId, SettingsProfile> parse(
        Path path, @Nullable SettingsProfilesYml settingsProfilesYml) {
      // No document read gives an empty map rather than an error.
      if (settingsProfilesYml == null) {
        return ImmutableMap.of();
      }

      // The YAML key becomes the id that also keys the map; toImmutableMap throws if two entries
      // share an id.
      return settingsProfilesYml.settings_profiles.entrySet().stream()
          .map(e -> readProfile(e.getKey(), e.getValue()))
          .collect(ImmutableMap.toImmutableMap(Profile::getProfileId, Function.identity()));
    }

    private static SettingsProfile readProfile(
        String profileId, SettingsProfilesYml.Profile profile) {
      // global_rules must be present, since fromYml reads its fields directly.
      SettingsRules rules = SettingsRules.fromYml(profile.global_rules);
      return new SettingsProfile(SettingsProfileId.of(profileId), rules);
    }
  }
}
