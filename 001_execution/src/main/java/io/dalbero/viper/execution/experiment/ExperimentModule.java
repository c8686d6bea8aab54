package io.dalbero.viper.execution.experiment;

import com.google.inject.AbstractModule;

import java.nio.file.Path;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class ExperimentModule extends AbstractModule {

    private final Path ymlPath;

    public ExperimentModule(Path ymlPath) {
        this.ymlPath = ymlPath;
    }

    @Override
    protected void configure() {
        // The store's constructor takes this path through the @YmlPath qualifier.
        bind(Path.class)
            .annotatedWith(ExperimentStore.YmlPath.class)
            .toInstance(ymlPath);

        // Eager, so experiments load when the injector is built rather than on first lookup.
        bind(ExperimentStore.class)
            .asEagerSingleton();
    }
}
