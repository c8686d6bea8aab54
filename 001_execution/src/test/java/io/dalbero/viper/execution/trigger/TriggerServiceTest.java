/*
 * Drives a TriggerService built on a direct executor service, which runs any submitted task on the
 * calling thread, so the fired list can be checked right after the calls return. Every hook uses
 * the trigger name alpha and a closed window given in minutes from T, and records "account@minute"
 * when it fires. Each test registers hooks and sends calls in a set order, then compares the fired
 * list.
 */
package io.dalbero.viper.execution.trigger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Range;
import com.google.common.util.concurrent.MoreExecutors;
import io.dalbero.zeus.AccountId;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** TriggerManager's rules as TriggerService routes to it: window, timestamp order, cache, one hook per account. */
class TriggerServiceTest {

    /**
     * Fixed base instant: each window end and call timestamp is a whole number of minutes from it.
     */
    static final Instant T = Instant.parse("2024-01-01T10:05:00Z");
    static final TriggerName NAME = TriggerName.of("alpha");

    final TriggerService service = new TriggerService(MoreExecutors.newDirectExecutorService());
    /**
     * Each entry is the account plus the call's minutes from T; a call at at(3) reaching account a
     * adds "a@3".
     */
    final List<String> fired = new ArrayList<>();

    /**
     * Both window ends are included: hook("a", -3, 3) covers 10:02 to 10:08.
     */
    TriggerHook hook(String account, int fromMinute, int toMinute) {
        return new TriggerHook(AccountId.of("ex", account), NAME,
            Range.closed(at(fromMinute), at(toMinute)), ImmutableMap.of(),
            call -> fired.add(account + "@" + Duration.between(T, call.timestamp()).toMinutes()));
    }

    static TriggerCall call(TriggerName name, int minute) {
        return new TriggerCall(name, ImmutableList.of(), at(minute));
    }

    /**
     * A negative minute lands before T, so at(-3) is 10:02.
     */
    static Instant at(int minute) {
        return T.plus(Duration.ofMinutes(minute));
    }

    @Test
    void waitingHookFiresOnceOnFirstCallAndOthersAreDropped() {
        service.register(hook("a", -3, 3));
        service.register(hook("b", 5, 8));
        service.update(call(NAME, 3));   // closed window: its end fires a
        service.update(call(NAME, 6));   // b was dropped by the previous call
        service.update(call(NAME, 7));
        // A single "a@3" shows that a fired once and that neither later call added anything for b.
        assertEquals(List.of("a@3"), fired);
    }

    @Test
    void olderCallIsRejectedAndLeavesTheCache() {
        service.update(call(NAME, 2));
        assertThrows(IllegalArgumentException.class, () -> service.update(call(NAME, 1)));
        service.update(call(TriggerName.of("other"), 1)); // names are independent
        service.register(hook("a", 0, 1));                // cache is still at 2: waits
        service.update(call(NAME, 2));                    // an equal timestamp is accepted, but outside a's window
        service.register(hook("b", 2, 2));                // fires from cache
        // a stays out: the only alpha call inside its 0..1 window was the rejected one at minute
        // 1.
        assertEquals(List.of("b@2"), fired);
    }

    @Test
    void registeredHookFiresFromCacheAndIsNotKept() {
        service.update(call(NAME, 0));
        service.register(hook("a", -1, 1));
        // This call is inside a's window too, yet adds nothing, because a was dropped after firing
        // from the cache.
        service.update(call(NAME, 1));
        assertEquals(List.of("a@0"), fired);
    }

    @Test
    void registeringAgainReplacesTheAccountsHook() {
        service.register(hook("a", 0, 1));
        // Same account and trigger name as the first hook, so this one takes its place.
        service.register(new TriggerHook(AccountId.of("ex", "a"), NAME, Range.closed(at(0), at(1)),
            ImmutableMap.of(), call -> fired.add("replaced")));
        service.update(call(NAME, 1));
        assertEquals(List.of("replaced"), fired);
    }
}
