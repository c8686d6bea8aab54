/*
 * Holds trigger settings that are fully resolved for one subscription. TriggerRules.resolve builds
 * it from the subscription's parameters, and readers get plain values through the getters.
 */
package io.dalbero.viper.execution.profile.trigger;

import com.google.common.collect.ImmutableMap;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.profile.common.ISubscribedRules;
import io.dalbero.viper.execution.trigger.TriggerName;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedTriggerRules implements ISubscribedRules {

    private final TriggerName triggerName;
    private final int cycleMinutes;
    private final int offsetMinutes;
    private final int maxDelayMinutes;
    /**
     * Comes from the optional auto_trigger setting and is false when the subscription leaves it
     * unset.
     */
    private final boolean autoTrigger;
    /**
     * Market symbol to signal value, taken from the override_signals entries after resolution.
     */
    private final ImmutableMap<CanonicalMarketSymbol, Double> overrideSignals;

    /**
     * Package-private, so instances come from TriggerRules.resolve, which checks the required
     * values first; the map is stored as given.
     */
    SubscribedTriggerRules(
            TriggerName triggerName,
            int cycleMinutes,
            int offsetMinutes,
            int maxDelayMinutes,
            boolean autoTrigger,
            ImmutableMap<CanonicalMarketSymbol, Double> overrideSignals
    ) {
        this.triggerName = triggerName;
        this.cycleMinutes = cycleMinutes;
        this.offsetMinutes = offsetMinutes;
        this.maxDelayMinutes = maxDelayMinutes;
        this.autoTrigger = autoTrigger;
        this.overrideSignals = overrideSignals;
    }

    public TriggerName getTriggerName() {
        return triggerName;
    }

    public int getCycleMinutes() {
        return cycleMinutes;
    }

    public int getOffsetMinutes() {
        return offsetMinutes;
    }

    public int getMaxDelayMinutes() {
        return maxDelayMinutes;
    }

    public boolean isAutoTrigger() {
        return autoTrigger;
    }

    public ImmutableMap<CanonicalMarketSymbol, Double> getOverrideSignals() {
        return overrideSignals;
    }
}
