/*
 * Guice wiring for settings profiles: binds the given YAML path under SettingsProfileStore's
 * YmlPath qualifier, which its injected constructor reads, and makes that store a singleton.
 */
package io.dalbero.viper.execution.profile.settings;

import com.google.inject.AbstractModule;

import java.nio.file.Path;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class SettingsModule extends AbstractModule {
  private final Path ymlPath;

  public SettingsModule(Path ymlPath) {
    this.ymlPath = ymlPath;
  }

  @Override
  protected void configure() {
    bind(Path.class).annotatedWith(SettingsProfileStore.YmlPath.class).toInstance(ymlPath);
    // Eager, so the store is built, and its constructor calls start(), when the injector is
    // created.
    bind(SettingsProfileStore.class).asEagerSingleton();
  }
}
