/*
 * Guice wiring for pricing profiles: binds the given YAML path under PricingProfileStore's YmlPath
 * qualifier, which its injected constructor reads, and makes that store a singleton.
 */
package io.dalbero.viper.execution.profile.pricing;

import com.google.inject.AbstractModule;

import java.nio.file.Path;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class PricingModule extends AbstractModule {
  private final Path ymlPath;

  public PricingModule(Path ymlPath) {
    this.ymlPath = ymlPath;
  }

  @Override
  protected void configure() {
    bind(Path.class).annotatedWith(PricingProfileStore.YmlPath.class).toInstance(ymlPath);
    // Eager, so the store is built, and its constructor calls start(), when the injector is
    // created rather than on first lookup.
    bind(PricingProfileStore.class).asEagerSingleton();
  }
}
