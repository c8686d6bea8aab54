/*
 * Waiting registration of an account for a named trigger. It accepts a call only if the call's
 * timestamp falls within validPeriod. It carries per-symbol overrides and the action to run with
 * the call.
 */
package io.dalbero.viper.execution.trigger;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Range;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.zeus.AccountId;

import java.time.Instant;
import java.util.function.Consumer;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public record TriggerHook(
        AccountId accountId,
        TriggerName triggerName,
        Range<Instant> validPeriod,
        ImmutableMap<CanonicalMarketSymbol, Double> overrides,
        Consumer<TriggerCall> action
) {

}
