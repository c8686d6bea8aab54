package io.dalbero.viper.execution.position;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.dalbero.viper.execution.Engine;
import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.trigger.TriggerKey;
import io.dalbero.viper.execution.trigger.TriggerName;
import io.dalbero.viper.execution.trigger.TriggerSignal;
import io.dalbero.zeus.client.session.account.OrderSession;
import java.nio.file.Files;
import java.time.Clock;
import org.junit.jupiter.api.Test;

/** A task of account main on BTC (exchange BTC-X, book 98/102, equity 10000 with offset -2000), from signal to fill. */
class PositionExecutionTest {

    String exchange;

    static TriggerSignal signal(double value) {
        return new TriggerSignal(new TriggerKey(TriggerName.of("alpha"), CanonicalMarketSymbol.of("BTC")), value);
    }

    static String order(OrderSession order) {
        return order.getTotalLots().getRawValue() + "@" + order.getPrice().getRawValue();
    }

    /** Moves the book, then sends the signal again, which runs the task at once on a fresh book. */
    void moveBookAndSend(Engine engine, PositionManager manager, int bid, int ask) throws Exception {
        engine.write("exchange.yml", exchange.replace("price: 98,", "price: " + bid + ",").replace("price: 102,", "price: " + ask + ","));
        manager.update(signal(0.8));
        engine.awaitIdle();
    }

    @Test
    void signalIsTradedOnTheMappedMarketUntilFilled() throws Exception {
        try (Engine.Log log = new Engine.Log(); Engine engine = new Engine(Clock.systemUTC())) {
            exchange = Files.readString(engine.dir.resolve("exchange.yml"));
            PositionManager manager = engine.position("main", "BTC").getInstance(PositionManager.class);
            manager.update(signal(0.5));
            engine.awaitIdle();
            // (10000 - 2000) * 0.5 / mid 100 = 40 lots; maker price a tick over the bid
            OrderSession first = engine.activeOrders("main", "BTC-X").get(0);
            assertEquals("40.0@99.0", order(first));
            assertFalse(manager.isCompleted());

            manager.update(signal(0.8));
            engine.awaitIdle();
            // merged into the task: target 64, the resting order is kept
            assertTrue(log.text().contains("Task updated. Target lots 64"), log.text());
            assertTrue(first.isActive());

            moveBookAndSend(engine, manager, 100, 102); // the order is under the bid: replaced
            assertFalse(first.isActive());
            assertEquals("64.0@101.0", order(engine.activeOrders("main", "BTC-X").get(0)));

            moveBookAndSend(engine, manager, 95, 100); // the ask crosses the order: filled
            assertTrue(manager.isCompleted());
            assertEquals(64.0, engine.positionSession("main", "BTC-X").newPositionStream().getLots().getRawValue());
            assertTrue(log.text().contains("executions.tasks "), log.text());
            assertTrue(log.text().contains("Position lots 64"), log.text());
        }
    }
}
