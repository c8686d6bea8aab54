/*
 * One firing of a named trigger: its signals and the instant they apply to.
 */
package io.dalbero.viper.execution.trigger;

import com.google.common.collect.ImmutableList;

import java.time.Instant;

import javax.annotation.concurrent.Immutable;

@Immutable
public record TriggerCall(
        TriggerName triggerName,
        ImmutableList<TriggerSignal> signals,
        Instant timestamp
) {

}
