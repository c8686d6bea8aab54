/*
 * Tests how Universe assigns experiment groups. An assignment stays fixed within one execution and
 * shows up in the log when recorded. Groups come from the default outside the experiment's
 * markets, then from a whitelist, then from a weighted draw among the groups that do not blacklist
 * the account.
 */
package io.dalbero.viper.execution.experiment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.dalbero.viper.execution.Engine;
import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.position.ExecutionId;
import java.time.Clock;
import java.util.Random;
import org.junit.jupiter.api.Test;

/**
 * Experiment e (test resources): market ex:BTC; control weight 1 blacklisting vip; wide weight 3
 * whitelisting vip and blacklisting blocked.
 */
class UniverseTest {

    static final ExperimentName E = ExperimentName.of("e");

    @Test
    void assignedGroupIsRecordedWithTheExecution() throws Exception {
        try (Engine.Log log = new Engine.Log(); Engine engine = new Engine(Clock.systemUTC())) {
            // Taken from the market child injector for account main and market BTC, the same way
            // the engine builds it.
            Universe universe = engine.position("main", "BTC").getInstance(Universe.class);
            ExecutionId id = ExecutionId.generate();
            // reset starts a new execution, and the recorded line must carry its id.
            universe.reset(id);
            ExperimentGroupName group = universe.assign(E);
            assertEquals(group, universe.assign(E));
            universe.record();
            // Finds the first log line holding the execution id; with none the line is empty and
            // the assertion fails, printing the whole log.
            String line = log.text().lines().filter(l -> l.contains(id.getStringValue())).findFirst().orElse("");
            assertTrue(line.contains("executions.experiments") && line.contains(group.getStringValue()), log.text());
        }
    }

    @Test
    void groupIsDefaultOutsideThenWhitelistThenWeightedAmongTheNotBlacklisted() throws Exception {
        try (Engine engine = new Engine(Clock.systemUTC())) {
            ExperimentStore store = engine.injector.getInstance(ExperimentStore.class);
            // Both use seed 7, so expected yields the same numbers as seeded and can mirror each
            // draw the module makes.
            Random seeded = new Random(7);
            Random expected = new Random(7);
            UniverseModule module = new UniverseModule().setRandom(seeded);
            // ETH is not among e's markets, so vip gets the default group control, and expected
            // makes no draw for it.
            Universe vipEth = module.providesUniverse(Engine.account("vip"), CanonicalMarketSymbol.of("ETH"), store);
            // vip is whitelisted by wide, so it gets wide, again with no mirrored draw.
            Universe vipBtc = module.providesUniverse(Engine.account("vip"), CanonicalMarketSymbol.of("BTC"), store);
            Universe blocked = module.providesUniverse(Engine.account("blocked"), CanonicalMarketSymbol.of("BTC"), store);
            Universe other = module.providesUniverse(Engine.account("other"), CanonicalMarketSymbol.of("BTC"), store);
            // Forty rounds give many draws, and each round resets every universe, so each assign
            // starts a new execution.
            for (int session = 0; session < 40; session++) {
                for (Universe u : new Universe[] {vipEth, vipBtc, blocked, other}) {
                    u.reset(ExecutionId.generate());
                }
                assertEquals("control", vipEth.assign(E).getStringValue());
                assertEquals("wide", vipBtc.assign(E).getStringValue());
                expected.nextInt(1); // blocked draws among control alone
                assertEquals("control", blocked.assign(E).getStringValue());
                // Draw 0 of 4 is control's weight, 1 to 3 are wide's; a second assign does not draw again.
                String group = expected.nextInt(4) == 0 ? "control" : "wide";
                assertEquals(group, other.assign(E).getStringValue());
                assertEquals(group, other.assign(E).getStringValue());
            }
        }
    }
}
