package io.dalbero.viper.execution.trigger;

import static io.dalbero.viper.execution.Engine.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import io.dalbero.viper.execution.Engine;
import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.portfolio.PortfolioManager;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import org.junit.jupiter.api.Test;

/**
 * Scheduling and publishing from the engine's injector. Accounts (test resources): main has an auto
 * trigger every minute with override signal BTC 0.5; a, b and c have hooked triggers alpha, beta and
 * gamma with a 5-minute cycle, offsets 3, 3 and 4 and a 2-minute max delay.
 */
class TriggerJobsTest {

    /** A past minute (so books are never stale) at offset 3 of a 5-minute cycle. */
    static Instant minuteAtOffset3() {
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        return now.minus(Duration.ofMinutes(Math.floorMod(now.getEpochSecond() / 60 - 3, 5)));
    }

    static TriggerCall call(String name, Instant timestamp) {
        TriggerName triggerName = TriggerName.of(name);
        return new TriggerCall(triggerName, ImmutableList.of(
            new TriggerSignal(new TriggerKey(triggerName, CanonicalMarketSymbol.of("BTC")), 0.5)), timestamp);
    }

    @Test
    void schedulerActsForEveryAccountAtItsOffset() throws Exception {
        Instant m = minuteAtOffset3();
        try (Engine.Log log = new Engine.Log(); Engine engine = new Engine(Clock.fixed(m, ZoneOffset.UTC))) {
            engine.injector.getInstance(TriggerScheduler.class).start(); // on a minute: the first tick is now
            await(() -> !engine.activeOrders("main", "BTC-X").isEmpty()); // the auto trigger's override signal
            await(() -> log.text().contains("Registering trigger hook alpha") && log.text().contains("Registering trigger hook beta"));
            TriggerService triggers = engine.injector.getInstance(TriggerService.class);
            triggers.update(call("gamma", m));                              // c is off its offset: no hook
            triggers.update(call("beta", m.plus(Duration.ofMinutes(3))));   // after b's window
            triggers.update(call("alpha", m.plus(Duration.ofMinutes(2))));  // the end of a's window
            await(() -> !engine.activeOrders("a", "BTC-X").isEmpty());
            assertTrue(engine.activeOrders("b", "BTC-X").isEmpty());
            assertTrue(engine.activeOrders("c", "BTC-X").isEmpty());
            assertFalse(log.text().contains("Registering trigger hook gamma"));
        }
    }

    @Test
    void publishedCallIsCachedForLaterHooksAndOlderCallsAreRejected() throws Exception {
        Instant m = minuteAtOffset3();
        try (Engine engine = new Engine(Clock.fixed(m, ZoneOffset.UTC))) {
            TriggerService triggers = engine.injector.getInstance(TriggerService.class);
            triggers.update(call("alpha", m.plus(Duration.ofMinutes(1))));
            assertThrows(IllegalArgumentException.class, () -> triggers.update(call("alpha", m)));
            engine.portfolio("a").getInstance(PortfolioManager.class).schedule(); // its hook fires from the cache
            await(() -> !engine.activeOrders("a", "BTC-X").isEmpty());
            assertEquals(50.0, engine.activeOrders("a", "BTC-X").get(0).getTotalLots().getRawValue()); // 0.5 * 10000 / 100
        }
    }
}
