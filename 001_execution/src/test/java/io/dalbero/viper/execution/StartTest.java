/*
 * Checks that building the engine loads each listed store with a non-empty map and logs every
 * load. It then checks that a store keeps its map when its file turns invalid and picks up a valid
 * edit afterwards.
 */
package io.dalbero.viper.execution;

import static io.dalbero.viper.execution.Engine.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.dalbero.tinker.reloading.ReloadingMapStore;
import io.dalbero.viper.execution.experiment.ExperimentStore;
import io.dalbero.viper.execution.profile.leverage.LeverageProfileStore;
import io.dalbero.viper.execution.profile.margin.MarginProfileStore;
import io.dalbero.viper.execution.profile.market.MarketProfileStore;
import io.dalbero.viper.execution.profile.order.OrderProfileStore;
import io.dalbero.viper.execution.profile.position.PositionProfileStore;
import io.dalbero.viper.execution.profile.pricing.PricingProfileStore;
import io.dalbero.viper.execution.profile.settings.SettingsProfileStore;
import io.dalbero.viper.execution.profile.sizing.SizingProfileId;
import io.dalbero.viper.execution.profile.sizing.SizingProfileStore;
import io.dalbero.viper.execution.profile.subscription.SubscriptionStore;
import io.dalbero.viper.execution.profile.trigger.TriggerProfileStore;
import java.time.Clock;
import java.util.List;
import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void storesLoadAtStartAndReloadKeepingTheLastGoodMap() throws Exception {
        // Log opens before Engine, so the load lines written while the injector is built are
        // captured; closing runs in reverse, so Engine closes before System.err is restored.
        try (Engine.Log log = new Engine.Log(); Engine engine = new Engine(Clock.systemUTC())) {
            for (Class<? extends ReloadingMapStore<?, ?>> store : List.<Class<? extends ReloadingMapStore<?, ?>>>of(LeverageProfileStore.class,
                MarketProfileStore.class, MarginProfileStore.class, OrderProfileStore.class, PositionProfileStore.class,
                PricingProfileStore.class, SettingsProfileStore.class, SizingProfileStore.class, TriggerProfileStore.class,
                SubscriptionStore.class, ExperimentStore.class)) {
                // The store class name is the failure message, so a failing run names the empty
                // store.
                assertFalse(engine.injector.getInstance(store).getMap().isEmpty(), store.getSimpleName());
            }
            assertEquals(12, log.count("Successfully loaded"), log.text()); // the stores above and the mapping

            SizingProfileStore sizing = engine.injector.getInstance(SizingProfileStore.class);
            var loaded = sizing.getMap();
            // An unclosed flow sequence is invalid YAML, so this reload fails.
            engine.write("sizing.yml", "sizing_profiles: [");
            await(() -> log.text().contains("Failed to load sizing profiles."));
            // assertSame rather than assertEquals: the failed load must leave the very same map
            // object in place.
            assertSame(loaded, sizing.getMap());
            engine.write("sizing.yml", "sizing_profiles:\n  edited:\n    default_rules: {}\n");
            // The store picks up file changes in the background, so the test waits for the new
            // profile instead of asserting at once.
            await(() -> sizing.getNullable(SizingProfileId.of("edited")) != null);
        }
    }
}
