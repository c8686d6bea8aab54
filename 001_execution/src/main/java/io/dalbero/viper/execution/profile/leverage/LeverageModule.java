/*
 * Guice module that binds the leverage YAML path under the YmlPath qualifier and creates the
 * profile store as an eager singleton.
 */
package io.dalbero.viper.execution.profile.leverage;

import com.google.inject.AbstractModule;

import java.nio.file.Path;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class LeverageModule extends AbstractModule {
  private final Path ymlPath;

  public LeverageModule(Path ymlPath) {
    this.ymlPath = ymlPath;
  }

  @Override
  protected void configure() {
    bind(Path.class).annotatedWith(LeverageProfileStore.YmlPath.class).toInstance(ymlPath);
    // Eager, so the store is built when the injector is created.
    bind(LeverageProfileStore.class).asEagerSingleton();
  }
}
