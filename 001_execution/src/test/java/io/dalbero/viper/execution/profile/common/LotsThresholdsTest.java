/*
 * Checks how LotsThresholds turns each set threshold (absolute lots, absolute value, value to
 * equity ratio) into lots on a market with lot step 0.5, price 100 and equity 10000. An upper
 * bound rounds each threshold down to the lot step and keeps the smallest, and a lower bound
 * rounds up and keeps the largest. Each case checks the bound itself, one step inside it, and one
 * step outside it, which must throw BadLotsException.
 */
package io.dalbero.viper.execution.profile.common;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.dalbero.zeus.AssetSymbol;
import io.dalbero.zeus.MarketSymbol;
import io.dalbero.zeus.client.context.Margin;
import io.dalbero.zeus.client.context.market.MarketContext;
import io.dalbero.zeus.client.context.market.price.Price;
import io.dalbero.zeus.client.context.market.price.PriceContext;
import io.dalbero.zeus.client.context.market.quantity.AbsLots;
import io.dalbero.zeus.client.context.market.quantity.MarginTradingQuantityContext;
import java.math.RoundingMode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Each set threshold becomes lots rounded with the bound, and the strictest one is checked. */
class LotsThresholdsTest {

    // Contract size 1, lot step 0.5, price 100, equity 10000.
    static final MarketSymbol X = MarketSymbol.of("X");
    /**
     * Tick size 0.1; bounds below are multiples of 0.5, so lots() reproduces them exactly.
     */
    static final MarketContext CONTEXT = new MarketContext(
        new MarginTradingQuantityContext(X, AssetSymbol.of("USDT"), 1.0, 0.5, 0.5), new PriceContext(X, 0.1));

    static AbsLots lots(double value) {
        return CONTEXT.getQuantityContext().round(value, RoundingMode.HALF_EVEN).abs();
    }

    static LotsThresholds.Checker checker(LotsThresholds thresholds, boolean upper) {
        // Context, price and equity are all set before check; the ratio threshold cannot be
        // converted without equity.
        return (upper ? thresholds.asUpperBound() : thresholds.asLowerBound())
            .setContext(CONTEXT)
            .setPrice(() -> Price.of(X, 100))
            .setEquity(Margin.of(AssetSymbol.of("USDT"), 10_000).naturallyAbs());
    }

    @ParameterizedTest(name = "upper={0} lots={1} value={2} ratio={3}: bound {4}")
    @CsvSource({
        "true,  1.25,     ,       , 1.0",   // the bound's rounding never loosens it
        "false, 1.25,     ,       , 1.5",
        "true,      , 1025,       , 10.0",  // 1025 / 100
        "false,     , 1025,       , 10.5",
        "true,      ,     , 0.2025, 20.0",  // 10000 * 0.2025 / 100
        "false,     ,     , 0.1025, 10.5",
        "true,    30, 1500,    0.2, 15.0",  // strictest of 30, 15, 20
        "false,    5,     ,    0.1, 10.0",  // strictest of 5, 10
    })
    void boundIsTheStrictestRoundedThreshold(boolean upper, Double absLots, Double absValue, Double ratio, double bound) {
        // For example 1025 / 100 = 10.25, which becomes 10.0 as an upper bound and 10.5 as a lower
        // bound, so the rounding never lets an order past the raw threshold.
        var checker = checker(new LotsThresholds().setAbsLots(absLots).setAbsValue(absValue).setAbsValueToEquityRatio(ratio), upper);
        assertDoesNotThrow(() -> checker.check(lots(bound)));
        assertDoesNotThrow(() -> checker.check(lots(upper ? bound - 0.5 : bound + 0.5)));
        // One lot step past the bound, 0.5 here, must fail, so a looser rounding would break this
        // line.
        assertThrows(BadLotsException.class, () -> checker.check(lots(upper ? bound + 0.5 : bound - 0.5)));
    }

    @Test
    void noThresholdPassesAnythingAndRatioNeedsEquity() {
        // With no threshold set there is no bound, even at a billion lots.
        assertDoesNotThrow(() -> checker(new LotsThresholds(), true).check(lots(1e9)));
        var noEquity = new LotsThresholds().setAbsValueToEquityRatio(0.1).asUpperBound()
            .setContext(CONTEXT).setPrice(() -> Price.of(X, 100));
        // A ratio with no equity set throws IllegalArgumentException at check time.
        assertThrows(IllegalArgumentException.class, () -> noEquity.check(lots(1)));
    }
}
