/*
 * Guice module that hands the position profile YAML path to PositionProfileStore and builds that
 * store eagerly.
 */
package io.dalbero.viper.execution.profile.position;

import com.google.inject.AbstractModule;

import java.nio.file.Path;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class PositionModule extends AbstractModule {

    private final Path ymlPath;

    public PositionModule(Path ymlPath) {
        this.ymlPath = ymlPath;
    }

    @Override
    protected void configure() {
        // The YmlPath qualifier keeps this Path from being supplied to other, unqualified Path
        // injection points.
        bind(Path.class).annotatedWith(PositionProfileStore.YmlPath.class).toInstance(ymlPath);
        bind(PositionProfileStore.class).asEagerSingleton();
    }
}
