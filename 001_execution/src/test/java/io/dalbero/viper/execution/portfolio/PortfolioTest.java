/*
 * Drives a portfolio manager through an engine built from YAML profile files and checks its log.
 * Changed account properties must be pushed before the signal summary, unchanged ones are not
 * pushed again, and nothing is pushed while settings are disabled. A second case checks that a
 * missing sizing profile error names both the profile key and the account.
 */
package io.dalbero.viper.execution.portfolio;

import static io.dalbero.viper.execution.Engine.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.dalbero.viper.execution.Engine;
import io.dalbero.viper.execution.profile.common.NoSuchProfileException;
import io.dalbero.viper.execution.profile.settings.SettingsProfileStore;
import io.dalbero.viper.execution.profile.sizing.SizingProfileId;
import java.time.Clock;
import org.junit.jupiter.api.Test;

class PortfolioTest {

    static final String PUSH = "Setting account properties: ";

    @Test
    void changedPropertiesArePushedBeforeSignalsAndOnlyThose() throws Exception {
        // Trigger profile auto fires by itself every one-minute cycle, so a plain schedule call
        // yields a signal round.
        String trigger = "trigger_profiles:\n  auto:\n    global_rules: {trigger_name: alpha, cycle_minutes: \"1\","
            + " offset_minutes: \"0\", max_delay_minutes: \"1\", auto_trigger: \"true\"}\n";
        // The two placeholders fill enabled and mode in that order; fee is fixed to low, so a
        // reload can only change mode.
        String settings = "settings_profiles:\n  s:\n    global_rules: {enabled: \"%s\", properties: {mode: \"%s\", fee: low}}\n";
        try (Engine.Log log = new Engine.Log(); Engine engine = new Engine(Clock.systemUTC(), "trigger.yml", trigger)) {
            PortfolioManager portfolio = engine.portfolio("main").getInstance(PortfolioManager.class);
            portfolio.schedule(); // the auto trigger is handled on this thread
            String text = log.text();
            int pushed = text.indexOf(PUSH);
            // Cuts out just the first push line, so the property checks cannot match text from
            // other log lines.
            String line = text.substring(pushed, text.indexOf('\n', pushed));
            assertTrue(line.contains("mode=hedge") && line.contains("fee=low"), text);
            // The signal summary must appear after the push, which is what proves that properties
            // go first.
            assertTrue(text.indexOf("Received 0 target position updates.") > pushed, text);
            portfolio.schedule();
            // The second round finds no changed property, so the push count stays at one.
            assertEquals(1, log.count(PUSH));

            SettingsProfileStore store = engine.injector.getInstance(SettingsProfileStore.class);
            for (String[] change : new String[][] {{"true", "oneway"}, {"false", "other"}}) {
                var before = store.getMap();
                engine.write("settings.yml", String.format(settings, (Object[]) change));
                // A reload replaces the map, so comparing references waits until the new file is
                // live; scheduling earlier would run on the old settings.
                await(() -> store.getMap() != before);
                portfolio.schedule();
            }
            // The first change (enabled, mode oneway) pushes once; the second has enabled false
            // and pushes nothing.
            assertEquals(2, log.count(PUSH), log.text()); // nothing pushed while disabled
            // Only mode differs from the earlier push, so the line holds that key alone and leaves
            // fee=low out.
            assertTrue(log.text().contains(PUSH + "{mode=oneway}."), log.text());
        }
    }

    @Test
    void missingProfileIsNamedWithTheAccount() throws Exception {
        try (Engine engine = new Engine(Clock.systemUTC())) {
            ProfileResolver profiles = engine.portfolio("d").getInstance(ProfileResolver.class);
            var e = assertThrows(NoSuchProfileException.class, profiles::getSizingProfile);
            // The assertions expect the default setup of account d to refer to sizing profile
            // missing, which no file defines.
            assertEquals(SizingProfileId.of("missing"), e.getKey());
            assertEquals(Engine.account("d"), e.getAccountId());
        }
    }
}
