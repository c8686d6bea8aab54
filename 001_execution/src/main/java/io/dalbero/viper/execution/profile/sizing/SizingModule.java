/*
 * Guice module that binds the given YAML path under SizingProfileStore.YmlPath and creates
 * SizingProfileStore as an eager singleton, so the store is built while the injector is created.
 */
package io.dalbero.viper.execution.profile.sizing;

import com.google.inject.AbstractModule;

import java.nio.file.Path;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class SizingModule extends AbstractModule {

    private final Path ymlPath;

    public SizingModule(Path ymlPath) {
        this.ymlPath = ymlPath;
    }

    @Override
    protected void configure() {
        bind(Path.class).annotatedWith(SizingProfileStore.YmlPath.class).toInstance(ymlPath);
        bind(SizingProfileStore.class).asEagerSingleton();
    }
}
