/*
 * Guice module that hands the margin YAML file path to MarginProfileStore and builds that store as
 * an eager singleton, so its loading begins when the injector is created.
 */
package io.dalbero.viper.execution.profile.margin;

import com.google.inject.AbstractModule;

import java.nio.file.Path;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class MarginModule extends AbstractModule {

    private final Path ymlPath;

    public MarginModule(Path ymlPath) {
        this.ymlPath = ymlPath;
    }

    @Override
    protected void configure() {
        // The YmlPath qualifier keeps this Path apart from other Path bindings, such as the market
        // store's.
        bind(Path.class)
            .annotatedWith(MarginProfileStore.YmlPath.class)
            .toInstance(ymlPath);
        bind(MarginProfileStore.class)
            .asEagerSingleton();
    }
}
