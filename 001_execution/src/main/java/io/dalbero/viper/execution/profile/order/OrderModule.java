/*
 * Guice module that hands the order profile YAML path to OrderProfileStore and builds that store
 * eagerly.
 */
package io.dalbero.viper.execution.profile.order;

import com.google.inject.AbstractModule;

import java.nio.file.Path;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class OrderModule extends AbstractModule {

    private final Path ymlPath;

    public OrderModule(Path ymlPath) {
        this.ymlPath = ymlPath;
    }

    @Override
    protected void configure() {
        // The YmlPath qualifier keeps this Path from being supplied to other, unqualified Path
        // injection points.
        bind(Path.class).annotatedWith(OrderProfileStore.YmlPath.class).toInstance(ymlPath);
        bind(OrderProfileStore.class).asEagerSingleton();
    }
}
