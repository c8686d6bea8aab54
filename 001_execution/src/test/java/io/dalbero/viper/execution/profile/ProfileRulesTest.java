/*
 * Tests the parsing and resolution of profile parameters: a Param is a literal, or a dollar
 * variable with an optional default that is filled from subscription params. ParamMap resolves
 * each entry in the same way, ParamSub reads a profile id with parameters in parentheses, and
 * MarketFilter matches an exchange plus a symbol glob. Sizing and subscription stores are built
 * through their Guice modules from YAML files written to a temporary directory, to check override
 * order, account parameter overrides and that a bad subscription file loads no entries at all.
 */
package io.dalbero.viper.execution.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Guice;
import io.dalbero.viper.execution.Engine;
import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.profile.common.MarketFilter;
import io.dalbero.viper.execution.profile.common.Param;
import io.dalbero.viper.execution.profile.common.ParamMap;
import io.dalbero.viper.execution.profile.common.UnresolvedConfigException;
import io.dalbero.viper.execution.profile.sizing.SizingModule;
import io.dalbero.viper.execution.profile.sizing.SizingProfileId;
import io.dalbero.viper.execution.profile.sizing.SizingProfileStore;
import io.dalbero.viper.execution.profile.sizing.SubscribedSizingProfile;
import io.dalbero.viper.execution.profile.subscription.ParamSub;
import io.dalbero.viper.execution.profile.subscription.SubscriptionModule;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;
import io.dalbero.viper.execution.profile.subscription.SubscriptionStore;
import io.dalbero.viper.execution.profile.trigger.TriggerProfileId;
import io.dalbero.zeus.AccountId;
import io.dalbero.zeus.ExchangeId;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** Param, ParamMap, ParamSub, MarketFilter, override merging and the subscription file rules. */
class ProfileRulesTest {

    /**
     * Engine.tempDir throws IOException, and a field initializer that throws a checked exception
     * forces every constructor to declare it, hence the empty constructor below.
     */
    final Path dir = Engine.tempDir();

    ProfileRulesTest() throws java.io.IOException {
    }

    /** "k=v,k=v" to params. */
    static SubscriptionParams params(String kv) {
        ImmutableMap.Builder<String, String> b = ImmutableMap.builder();
        // Blank parts are skipped, so an empty string gives empty params; each part splits at its
        // first equals sign and both sides are trimmed.
        Arrays.stream(kv.split(",")).filter(s -> !s.isBlank())
            .forEach(s -> b.put(s.split("=")[0].trim(), s.split("=")[1].trim()));
        return new SubscriptionParams(b.build());
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "$v(2)  |      | 2",   // default
        "$v(2)  | v=5  | 5",   // variable wins over default
        "7      | v=5  | 7",   // literal
        "$v()   | v=5  | $v()", // not a variable: literal text
    })
    void paramResolvesDefaultVariableAndLiteral(String text, String kv, String expected) {
        // "$v(2)" reads variable v with default 2, while "$v()" has no default value and stays
        // literal text; a null CSV cell stands for no params.
        assertEquals(expected, Param.parse(text, Function.identity()).resolve(params(kv == null ? "" : kv), "k"));
    }

    @Test
    void missingParamValueNamesKeyAndVariable() {
        var noDefault = Param.parse("$size", Double::valueOf);
        // A variable with no default and no value throws, naming both the rule key passed to
        // resolve and the variable.
        var e = assertThrows(UnresolvedConfigException.class, () -> noDefault.resolve(params("other=1"), "max"));
        assertEquals("max", e.getKey());
        assertEquals("size", e.getVariable());
        assertTrue(e.getMessage().contains("max") && e.getMessage().contains("size"), e.getMessage());
        assertEquals(3.0, noDefault.resolveDefault(params(""), 3.0));
        assertNull(noDefault.resolveNullable(params("")));

        // A param parsed from null is unset: resolving it throws with the key and no variable.
        var unset = assertThrows(UnresolvedConfigException.class,
            () -> Param.parse(null, Double::valueOf).resolve(params("size=1"), "min"));
        assertEquals("min", unset.getKey());
        assertNull(unset.getVariable());
        // An unset param does not override in a merge; a set one does.
        var one = Param.parse("1", Double::valueOf);
        // Merging keeps the receiver when the argument is unset, so 1 survives; a set argument
        // wins, so "$x(4)" gives its default of 4.
        assertEquals(1.0, one.merge(Param.parse(null, Double::valueOf)).resolve(params(""), "k"));
        assertEquals(4.0, one.merge(Param.parse("$x(4)", Double::valueOf)).resolve(params(""), "k"));
    }

    @Test
    void paramMapResolvesEveryEntryOrNamesTheMissingOne() {
        // Keys are converted with the first function and values are parsed and resolved with the
        // second, so $b(1.5) with b=0.5 gives 0.5.
        var map = ParamMap.parse(Map.of("BTC", "$b(1.5)", "ETH", "-2"), CanonicalMarketSymbol::of, Double::valueOf);
        assertEquals(Map.of(CanonicalMarketSymbol.of("BTC"), 0.5, CanonicalMarketSymbol.of("ETH"), -2.0),
            map.resolve(params("b=0.5")));
        // A null map resolves to an empty map rather than failing.
        assertEquals(Map.of(), ParamMap.parse(null, Function.identity(), Function.identity()).resolve(params("")));
        // A failing entry reports its map key x as the key and y as the variable.
        var e = assertThrows(UnresolvedConfigException.class,
            () -> ParamMap.parse(Map.of("x", "$y"), Function.identity(), Function.identity()).resolve(params("")));
        assertEquals("x", e.getKey());
        assertEquals("y", e.getVariable());
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "base                    | base | {}",
        "base()                  | base | {}",
        "base(size=2, side=buy)  | base | {side=buy, size=2}",
        "my.base-1(size = 2.5,)  | my.base-1 | {size=2.5}",
    })
    void paramSubParsesIdAndParams(String text, String id, String expected) {
        // Spaces around the equals sign and a trailing comma are allowed, and the id may contain
        // dots and dashes; the TreeMap below sorts the params so the text is stable.
        ParamSub<TriggerProfileId> sub = ParamSub.parse(text, TriggerProfileId::of);
        assertEquals(TriggerProfileId.of(id), sub.getProfileId());
        assertEquals(expected, new TreeMap<>(sub.getParams().keyValues()).toString());
    }

    @ParameterizedTest
    @ValueSource(strings = {"base(size 2)", "base(a=1 b=2)", "two words", "base(a=$x)"})
    void malformedSubscriptionIsRejected(String text) {
        // A pair without an equals sign, pairs without a comma between them, a space in the id or
        // a variable as a value all throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ParamSub.parse(text, TriggerProfileId::of));
    }

    @ParameterizedTest
    @CsvSource({
        "ex:BTC*,  ex,  BTC-PERP, true",
        "ex:BTC*,  ex2, BTC-PERP, false",
        "ex:BTC*,  ex,  XBTC,     false",
        "ex:BTC?,  ex,  BTC1,     true",
        "ex:BTC?,  ex,  BTC12,    false",
        "ex:B.C,   ex,  BXC,      false",
    })
    void marketFilterMatchesExchangeAndGlob(String filter, String exchange, String symbol, boolean accepted) {
        // The glob must match the whole symbol: * matches any rest, so XBTC fails, ? matches
        // exactly one character, so BTC12 fails, and a dot is a literal character, so B.C does not
        // match BXC.
        assertEquals(accepted, MarketFilter.fromString(filter).accepts(ExchangeId.of(exchange), CanonicalMarketSymbol.of(symbol)));
    }

    @ParameterizedTest
    @ValueSource(strings = {"ex", "ex:a:b"})
    void marketFilterNeedsOneSeparator(String text) {
        // The text needs exactly one colon between exchange and glob.
        assertThrows(IllegalArgumentException.class, () -> MarketFilter.fromString(text));
    }

    @Test
    void overridesMergeInFileOrderOverDefaults() throws Exception {
        Path yml = write("sizing.yml", """
            sizing_profiles:
              s:
                default_rules: {min_abs_lots: "1", max_abs_lots: "10"}
                override_rules:
                  "ex:BTC*": {max_abs_lots: "5", max_abs_value: "$mv(100)"}
                  "ex:BTC-?": {max_abs_lots: "3"}
            """);
        // The store comes from the sizing module alone, with no engine around it.
        SizingProfileStore store = Guice.createInjector(new SizingModule(yml)).getInstance(SizingProfileStore.class);
        // Parameter mv=200 makes the override's $mv(100) resolve to 200 instead of its default.
        var profile = new SubscribedSizingProfile(store.get(SizingProfileId.of("s")), params("mv=200"));
        // min:min_value:max:max_value
        assertEquals("1.0:NULL:3.0:200.0", rules(profile, "ex", "BTC-1"));  // both, the later wins
        // BTC-10 has two characters after the dash, so only ex:BTC* applies.
        assertEquals("1.0:NULL:5.0:200.0", rules(profile, "ex", "BTC-10")); // first only
        // With no matching override the defaults stand, and min_abs_value, set nowhere, shows as
        // NULL.
        assertEquals("1.0:NULL:10.0:NULL", rules(profile, "ex", "ETH"));
        assertEquals("1.0:NULL:10.0:NULL", rules(profile, "other", "BTC-1"));
    }

    private static String rules(SubscribedSizingProfile profile, String exchange, String symbol) {
        return profile.getRules(ExchangeId.of(exchange), CanonicalMarketSymbol.of(symbol)).toString();
    }

    /**
     * One entry naming a profile of each kind, with sizing profile z taking max=2 and min=1;
     * callers append the exchange map under accounts.
     */
    private static final String SUB = """
          - leverage_profile: l
            market_profile: m
            margin_profile: g
            order_profile: o
            position_profile: p
            pricing_profile: r
            settings_profile: s
            sizing_profile: z(max=2, min=1)
            trigger_profile: t
            accounts:
        """;

    @Test
    void accountParamsOverrideSubscriptionParams() throws Exception {
        // Account a overrides max with 5; b has no params of its own; c is not subscribed.
        SubscriptionStore store = subscriptions(SUB + "      ex: {a: {max: 5}, b: }\n");
        assertEquals(2, store.getMap().size());
        // Account params win over the subscription's, while min, which a does not set, stays 1.
        assertEquals("{max=5, min=1}", new TreeMap<>(sizingParams(store, "a")).toString());
        assertEquals("{max=2, min=1}", new TreeMap<>(sizingParams(store, "b")).toString());
        // The assertion expects an unsubscribed account to throw NullPointerException rather than
        // return null.
        assertThrows(NullPointerException.class, () -> store.getProfile(AccountId.of("ex", "c")));
    }

    @Test
    void badSubscriptionFileIsRejectedWhole() throws Exception {
        String one = SUB + "      ex: {a: }\n";
        // Account a listed in two subscriptions makes the whole file load as empty, including the
        // first entry, which was valid alone.
        assertTrue(subscriptions(one + SUB + "      ex: {b: , a: }\n").getMap().isEmpty()); // a in two
        // A malformed sizing subscription likewise leaves the store empty, although the first
        // entry is fine.
        assertTrue(subscriptions(one + SUB.replace("z(max=2, min=1)", "z(max 2)") + "      ex: {}\n").getMap().isEmpty());
    }

    private static Map<String, String> sizingParams(SubscriptionStore store, String account) {
        return store.getProfile(AccountId.of("ex", account)).getSizingProfile().getParams().keyValues();
    }

    private SubscriptionStore subscriptions(String entries) throws Exception {
        // Writes over the same file each time, so every store sees only the text passed in.
        Path yml = write("subscriptions.yml", "subscriptions:\n" + entries);
        return Guice.createInjector(new SubscriptionModule(yml)).getInstance(SubscriptionStore.class);
    }

    private Path write(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text);
    }
}
