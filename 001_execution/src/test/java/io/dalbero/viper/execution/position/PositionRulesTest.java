/*
 * Checks each rule of a position task by building an engine from YAML profile files, taking a
 * class from the BTC position injector of account main and calling it directly. The helpers build
 * a rules file for one profile, a fixed reference of 10000 USDT equity with chosen target and fair
 * prices, lots rounded by the market's quantity context, and execution stats joining these. Calls
 * that may throw go through outcome, so a parameterized row can expect either a value or an
 * exception's simple name.
 */
package io.dalbero.viper.execution.position;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Injector;
import io.dalbero.viper.execution.Engine;
import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.profile.common.BadLotsException;
import io.dalbero.viper.execution.trigger.TriggerKey;
import io.dalbero.viper.execution.trigger.TriggerName;
import io.dalbero.viper.execution.trigger.TriggerSignal;
import io.dalbero.viper.execution.utils.LoggingContext;
import io.dalbero.zeus.AssetSymbol;
import io.dalbero.zeus.MarketId;
import io.dalbero.zeus.client.context.Margin;
import io.dalbero.zeus.client.context.market.price.Price;
import io.dalbero.zeus.client.context.market.quantity.Lots;
import io.dalbero.zeus.client.session.exchange.MarketSession;
import io.dalbero.zeus.common.PositionExpectation;
import io.dalbero.zeus.common.PositionSide;
import io.dalbero.zeus.common.TimeInForce;
import io.dalbero.zeus.exchange.PlaceOrderMetadata;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.RoundingMode;
import java.time.Clock;
import java.time.Instant;
import java.util.function.Function;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The rules of a position task, each through the class the position injector gives: equity, target lots,
 * order size, order price, order risk and merging. Market BTC-X: book 98/102, tick 1, lot 1, contract size 1.
 */
class PositionRulesTest {

    static final AssetSymbol USDT = AssetSymbol.of("USDT");

    /** Runs fn on the BTC position injector of account main, with the default rules of one profile replaced. */
    <T> T withRules(String kind, String id, String rules, Function<Injector, T> fn) throws Exception {
        // Only the named profile's file is replaced; every other file keeps the engine's defaults,
        // and the engine is closed before the result is returned.
        try (Engine engine = new Engine(Clock.systemUTC(),
            kind + ".yml", kind + "_profiles:\n  " + id + ":\n    default_rules: " + rules + "\n")) {
            return fn.apply(engine.position("main", "BTC"));
        }
    }

    /** YAML flow map of the given key, value pairs, leaving out null values. */
    static String map(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                // Values are quoted, so numbers reach the profile as strings; a pair with a null
                // value is dropped, leaving that rule unset.
                b.append(b.length() > 1 ? ", " : "").append(kv[i]).append(": \"").append(kv[i + 1]).append('"');
            }
        }
        return b.append('}').toString();
    }

    static ExecutionReference reference(double targetPrice, double fairPrice) {
        Margin equity = Margin.of(USDT, 10_000);
        // Equity here is 10000 USDT with zero offset, and its total is the same 10000, so the
        // expected lots below divide 10000 by the price.
        return new ExecutionReference(new Equity(USDT, equity, Margin.zero(), equity.naturallyAbs()),
            Price.of("BTC-X", targetPrice), Price.of("BTC-X", fairPrice));
    }

    static Lots lots(Injector position, double value) {
        // Going through the market's quantity context gives lots with BTC-X's lot step, as the
        // classes under test expect.
        return position.getInstance(MarketSession.class).getContext().getQuantityContext().roundedLots(value);
    }

    static ExecutionStats stats(Injector position, double start, double target, ExecutionReference reference) {
        return new ExecutionStats(Instant.now(), reference, lots(position, start), lots(position, target),
            position.getInstance(MarketSession.class), LoggingContext.newBuilder().build());
    }

    static String outcome(java.util.concurrent.Callable<Object> call) {
        try {
            // Turns both a result and a thrown exception into text, so a CSV row can compare
            // against 150.0 or BadLotsException alike.
            return String.valueOf(call.call());
        } catch (Exception e) {
            return e.getClass().getSimpleName();
        }
    }

    @Test
    void marketIsTheMappedExchangeSymbolOrElseTheCanonicalOne() throws Exception {
        try (Engine engine = new Engine(Clock.systemUTC())) {
            // BTC is mapped to exchange symbol BTC-X; ETH has no mapping, so its canonical symbol
            // is used as it stands.
            assertEquals("BTC-X", engine.position("main", "BTC").getInstance(MarketId.class).getMarketSymbol().getStringValue());
            assertEquals("ETH", engine.position("main", "ETH").getInstance(MarketId.class).getMarketSymbol().getStringValue());
        }
    }

    @ParameterizedTest
    @CsvSource({
        ",    ,      10000.0:USDT",
        ",    -2000, 8000.0:USDT",
        "USD, 500,   5500.0:USD",    // virtual margin: the account's USD equity
    })
    void equityUsesVirtualMarginAndOffset(String virtual, String offset, String expected) throws Exception {
        // With no offset the total is the 10000 USDT equity; offset -2000 gives 8000; with
        // use_virtual_margin USD and offset 500 the expected 5500 is the account's USD equity plus
        // 500.
        assertEquals(expected, withRules("margin", "g",
            map("multiplier", "1", "max_long_leverage", "1", "max_short_leverage", "1",
                "use_virtual_margin", virtual, "equity_offset", offset),
            p -> {
                Equity equity = p.getInstance(EquityProvider.class).getEquity();
                return equity.totalEquity().getRawValue() + ":" + equity.marginAssetSymbol();
            }));
    }

    @ParameterizedTest
    @CsvSource({
        " 0.5,  4, 1.5,  1,   , 150.0",  // 2.0 capped by max long 1.5, of equity 10000 at 100
        "-0.5,  4, 1.5,  1,   , -100.0", // -2.0 lifted to max short -1
        " 0.1,  4, 1.5,  1,   , 40.0",
        " 0.1,  4, 1.5,  1, 30, BadLotsException", // position rules: abs_lots 30
        " 0.1, -1, 1.5,  1,   , IllegalArgumentException",
        " 0.1,  4,  -1,  1,   , IllegalArgumentException",
        " 0.1,  4, 1.5, -1,   , IllegalArgumentException",
    })
    void targetLotsAreClampedByLeverageAndChecked(double signal, String multiplier, String maxLong, String maxShort,
        String positionLots, String expected) throws Exception {
        // Leverage is signal times multiplier, clamped between minus max short and max long, then
        // times equity over price: 0.1 * 4 = 0.4 gives 0.4 * 10000 / 100 = 40 lots.
        String margin = "margin_profiles:\n  g:\n    default_rules: "
            + map("multiplier", multiplier, "max_long_leverage", maxLong, "max_short_leverage", maxShort) + "\n";
        // The position profile's abs_lots bounds the result, so the 40 lots of the fourth row
        // exceed 30 and throw BadLotsException; a negative multiplier or maximum leverage throws
        // IllegalArgumentException.
        try (Engine engine = new Engine(Clock.systemUTC(), "margin.yml", margin,
            "position.yml", "position_profiles:\n  p:\n    default_rules: " + map("abs_lots", positionLots) + "\n")) {
            var calculator = engine.position("main", "BTC").getInstance(TargetPositionLotsCalculator.class);
            var key = new TriggerKey(TriggerName.of("t"), CanonicalMarketSymbol.of("BTC"));
            assertEquals(expected, outcome(() -> calculator.calculate(new TriggerSignal(key, signal), reference(100, 100)).getRawValue()));
        }
    }

    @Test
    void targetPositionMetricCarriesAccountAndTotalEquity() throws Exception {
        // The metric is expected on standard error, so it is captured here and restored in
        // finally, so that later tests keep their output.
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            withRules("margin", "g", map("multiplier", "1", "max_long_leverage", "1", "max_short_leverage", "1"),
                p -> p.getInstance(TargetPositionLotsCalculator.class).calculate(new TriggerSignal(
                    new TriggerKey(TriggerName.of("t"), CanonicalMarketSymbol.of("BTC")), 0.1), reference(100, 100)));
        } finally {
            System.setErr(err);
        }
        // With no offset, account and total equity are both the 10000 of the reference.
        assertTrue(captured.toString().contains("equity_offset=0.0,account_equity=10000.0,total_equity=10000.0"),
            captured.toString());
    }

    @ParameterizedTest
    @CsvSource({
        // start, target, min lots, min value, max lots, max value: lots and expectation of the next order
        " 0, 50,   ,     , 20, 1000, 10.0:EXECUTION_INSTRUCTION_UNSET", // max: smaller of 20 and 1000 / 100
        "10,  4, 30,     ,   ,     , -6.0:REDUCE_ONLY",                  // reducing: market min, not the rules'
        "10,  0, 30,     ,   ,     , -10.0:CLOSE_POSITION",
        "10, -5,   ,     ,   ,     , -15.0:EXECUTION_INSTRUCTION_UNSET", // reversing opens
        " 0, 50, 30,     , 20,     , null",                              // min above max
        " 0, 10,  5, 1050,   ,     , null",                              // min 10.5 rounds up to 11 > 10 left
        " 0, 50,   ,     ,  0,     , IllegalStateException",             // zero max
    })
    void orderSizeFollowsSizingRules(double start, double target, String minLots, String minValue,
        String maxLots, String maxValue, String expected) throws Exception {
        // The next order covers target minus start, capped by max lots and by max value over
        // price: 0 to 50 with max 20 and 1000 / 100 = 10 gives 10.
        String rules = map("min_abs_lots", minLots, "min_abs_value", minValue, "max_abs_lots", maxLots, "max_abs_value", maxValue);
        assertEquals(expected, withRules("sizing", "z", rules, p -> {
            p.getInstance(LeverageManager.class).sync();
            return outcome(() -> {
                OrderSizeDetails details = p.getInstance(OrderSizeDetailsGenerator.class)
                    .generate(stats(p, start, target, reference(100, 100)));
                // A null result means no order fits, for instance when min lots exceed max lots,
                // or when min value 1050 / 100 rounds up to 11 while only 10 lots are left.
                return details == null ? null : details.getLots().getRawValue() + ":" + details.getMetadata().getPositionExpectation();
            });
        }));
    }

    @ParameterizedTest
    @CsvSource({
        // lots, expectation, min taker advantage, max maker disadvantage, fair price: price
        " 10, EXECUTION_INSTRUCTION_UNSET, 0.01,     , 104,   102.0", // buy takes: ask 102 <= 104 * 0.99
        "-10, EXECUTION_INSTRUCTION_UNSET, 0.01,     ,  96,   98.0",  // sell takes: bid 98 >= 96 * 1.01
        "-10, CLOSE_POSITION,                  ,     , 100,   98.0",  // closing always takes
        " 10, EXECUTION_INSTRUCTION_UNSET,     , 0.01, 100,   99.0",  // maker buy: a tick over the bid
        "-10, EXECUTION_INSTRUCTION_UNSET,     , 0.01, 100,   101.0", // maker sell: a tick under the ask
        " 10, EXECUTION_INSTRUCTION_UNSET, 0.01, 0.03,  97,   99.0",  // no taking at 97; maker cap 97 * 1.03
        " 10, EXECUTION_INSTRUCTION_UNSET,     ,    0, 98.5,  98.0",  // maker cap at fair, rounded down
        "-10, EXECUTION_INSTRUCTION_UNSET,     , 0.01, 103,   102.0", // maker floor 101.97, rounded up
        " 10, EXECUTION_INSTRUCTION_UNSET,     ,     , 100,   MissingOrderPriceThresholdException",
    })
    void orderPriceIsMakerOrTaker(double lots, PositionExpectation expectation, String minTaker, String maxMaker,
        double fair, String expected) throws Exception {
        // A buy takes at the ask when the ask is at most fair times (1 - min taker advantage);
        // otherwise it rests a tick over the bid, capped at fair times (1 + max maker
        // disadvantage). Row six: 97 * 0.99 = 96.03 is under ask 102, so no taking; the cap 99.91
        // still allows 99.
        assertEquals(expected, withRules("pricing", "r",
            map("min_taker_advantage_pct", minTaker, "max_maker_disadvantage_pct", maxMaker), p -> outcome(() -> {
                // Only size, side and position expectation enter the price, so the order is built
                // directly rather than through the size generator.
                var details = new OrderSizeDetails(lots(p, lots), PositionSide.DEFAULT,
                    PlaceOrderMetadata.newBuilder().setPositionExpectation(expectation).build());
                var snapshot = p.getInstance(MarketSession.class).newOrderBookStream().getOrderBookSnapshot();
                return p.getInstance(OrderPriceCalculator.class)
                    .calculateNewOrderPrice(details, snapshot, reference(100, fair)).getRawValue();
            })));
    }

    @Test
    void orderRiskBoundsOpeningOrdersOnly() throws Exception {
        // Ratio 0.1 of 10000 equity is 1000, which is 10 lots at price 100, so the 11-lot orders
        // below sit just over the bound.
        withRules("order", "o", map("abs_value_to_equity_ratio", "0.1"), p -> { // 1000 of 10000 at 100: 10 lots
            var checker = p.getInstance(OrderRiskChecker.class);
            var price = p.getInstance(MarketSession.class).getContext().getPriceContext()
                .round(Price.of("BTC-X", 100), RoundingMode.DOWN);
            Function<PositionExpectation, OrderSizeDetails> order = e -> new OrderSizeDetails(lots(p, 11), PositionSide.DEFAULT,
                PlaceOrderMetadata.newBuilder().setPositionExpectation(e).build());
            // An order with no execution instruction opens, is posted POST_ONLY, and is the only
            // one the risk check rejects.
            var opening = order.apply(PositionExpectation.EXECUTION_INSTRUCTION_UNSET).toInstruction(price);
            assertEquals(TimeInForce.POST_ONLY, opening.getOrderSpec().getTimeInForce());
            assertThrows(BadLotsException.class, () -> checker.check(opening, reference(100, 100)));
            assertDoesNotThrow(() -> checker.check(order.apply(PositionExpectation.REDUCE_ONLY).toInstruction(price), reference(100, 100)));
            // A closing order goes out IMMEDIATE_OR_CANCEL and, like the reduce-only one, passes
            // the check at 11 lots.
            var closing = order.apply(PositionExpectation.CLOSE_POSITION).toInstruction(price);
            assertEquals(TimeInForce.IMMEDIATE_OR_CANCEL, closing.getOrderSpec().getTimeInForce());
            assertDoesNotThrow(() -> checker.check(closing, reference(100, 100)));
            return null;
        });
    }

    @ParameterizedTest
    @CsvSource({
        "15, true,  15.0:96.0", // extra 5 at mid 100 blended with 10 at 94
        " 5, true,  5.0:94.0",  // a smaller move the same way keeps the reference
        "-5, false, 10.0:94.0", // the other way is refused and changes nothing
    })
    void mergeKeepsTheDirectionAndBlendsTheReference(double newTarget, boolean merged, String expected) throws Exception {
        withRules("sizing", "z", "{}", p -> {
            // The task starts at 0, targets 10 at reference target price 94, and the book mid is
            // (98 + 102) / 2 = 100.
            ExecutionStats stats = stats(p, 0, 10, reference(94, 100));
            // Growing to 15 blends the reference by lots: (10 * 94 + 5 * 100) / 15 = 96. A smaller
            // target on the same side keeps 94, and a target on the other side returns false and
            // leaves the stats as they were.
            assertEquals(merged, stats.merge(lots(p, newTarget)));
            assertEquals(expected, stats.getTargetPositionLots().getRawValue() + ":" + stats.getReference().targetPrice().getRawValue());
            return null;
        });
    }
}
