/*
 * Guice module that gives TriggerProfileStore the YAML path through its binding annotation.
 */
package io.dalbero.viper.execution.profile.trigger;

import com.google.inject.AbstractModule;

import java.nio.file.Path;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class TriggerModule extends AbstractModule {

    private final Path ymlPath;

    public TriggerModule(Path ymlPath) {
        this.ymlPath = ymlPath;
    }

    @Override
    protected void configure() {
        bind(Path.class)
                .annotatedWith(TriggerProfileStore.YmlPath.class)
                .toInstance(ymlPath);

        // Eager, so the store is built when the injector is created and starts loading then.
        bind(TriggerProfileStore.class)
                .asEagerSingleton();
    }
}
