/*
 * A trigger to run after a delay, with per-symbol signal overrides.
 */
package io.dalbero.viper.execution.trigger;

import com.google.common.collect.ImmutableMap;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;

import java.time.Duration;

import javax.annotation.concurrent.Immutable;

@Immutable
public record ScheduledTrigger(
        Duration delay,
        ImmutableMap<CanonicalMarketSymbol, Double> overrides
) {

}
