/*
 * Guice module that supplies the risk profile file path under the store's binding annotation. It
 * binds the store as an eager singleton, so the store is built and started when the injector is
 * created.
 */
package io.dalbero.viper.execution.profile.risk;

import com.google.inject.AbstractModule;

import java.nio.file.Path;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class RiskModule extends AbstractModule {

    private final Path ymlPath;

    public RiskModule(Path ymlPath) {
        this.ymlPath = ymlPath;
    }

    @Override
    protected void configure() {
        bind(Path.class)
            .annotatedWith(RiskProfileStore.YmlPath.class)
            .toInstance(ymlPath);
        bind(RiskProfileStore.class).asEagerSingleton();
    }

}
