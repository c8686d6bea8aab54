/*
 * Guice module that provides a Universe in PositionScoped scope, built from the injected account,
 * market symbol and experiment store plus this module's Random.
 */
package io.dalbero.viper.execution.experiment;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.position.PositionScoped;
import io.dalbero.zeus.AccountId;

import java.util.Random;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class UniverseModule extends AbstractModule {

    private Random random = new Random();

    /**
     * Replaces the generator handed to every Universe provided afterward; a seeded Random makes
     * the draws repeatable.
     */
    public UniverseModule setRandom(Random random) {
        this.random = random;
        return this;
    }

    @Provides
    @PositionScoped
    public Universe providesUniverse(
        AccountId accountId,
        CanonicalMarketSymbol cMarketSymbol,
        ExperimentStore experiments
    ) {
        return new Universe(accountId, cMarketSymbol, experiments, random);
    }
}
