/*
 * Guice module that binds the subscription YAML path under SubscriptionStore.YmlPath and creates
 * SubscriptionStore as an eager singleton, so the store is built while the injector is created.
 */
package io.dalbero.viper.execution.profile.subscription;

import com.google.inject.AbstractModule;

import java.nio.file.Path;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class SubscriptionModule extends AbstractModule {

    private final Path ymlPath;

    public SubscriptionModule(Path ymlPath) {
        this.ymlPath = ymlPath;
    }

    @Override
    protected void configure() {
        bind(Path.class).annotatedWith(SubscriptionStore.YmlPath.class).toInstance(ymlPath);
        bind(SubscriptionStore.class).asEagerSingleton();
    }
}
