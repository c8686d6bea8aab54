/*
 * Holds trigger rules as unresolved parameters, built from raw YAML strings, and turns them into
 * concrete values for one subscription. fromYml wraps each string field in a Param and the
 * override map in a ParamMap, using converters for names, integers, booleans, symbols and doubles.
 * resolve then asks each Param for its value under the given SubscriptionParams and builds an
 * immutable SubscribedTriggerRules. The Yml class has the shape that the YAML loader fills.
 */
package io.dalbero.viper.execution.profile.trigger;

import com.google.common.collect.ImmutableMap;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.profile.common.IRules;
import io.dalbero.viper.execution.profile.common.Param;
import io.dalbero.viper.execution.profile.common.ParamMap;
import io.dalbero.viper.execution.profile.common.UnresolvedConfigException;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;
import io.dalbero.viper.execution.trigger.TriggerName;

import java.util.Map;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@Immutable
public final class TriggerRules implements IRules<SubscribedTriggerRules> {

    private final Param<TriggerName> triggerName;
    private final Param<Integer> cycleMinutes;
    private final Param<Integer> offsetMinutes;
    private final Param<Integer> maxDelayMinutes;
    private final Param<Boolean> autoTrigger;
    private final ParamMap<CanonicalMarketSymbol, Double> overrideSignals;

    private TriggerRules(
            Param<TriggerName> triggerName,
            Param<Integer> cycleMinutes,
            Param<Integer> offsetMinutes,
            Param<Integer> maxDelayMinutes,
            Param<Boolean> autoTrigger,
            ParamMap<CanonicalMarketSymbol, Double> overrideSignals
    ) {
        this.triggerName = triggerName;
        this.cycleMinutes = cycleMinutes;
        this.offsetMinutes = offsetMinutes;
        this.maxDelayMinutes = maxDelayMinutes;
        this.autoTrigger = autoTrigger;
        this.overrideSignals = overrideSignals;
    }

    /**
     * Builds the rules from one global_rules block. The converters are handed to Param.parse, and
     * resolution is left to resolve.
     */
    static TriggerRules fromYml(Yml yml) {
        return new TriggerRules(
                Param.parse(yml.trigger_name, TriggerName::of),
                Param.parse(yml.cycle_minutes, Integer::valueOf),
                Param.parse(yml.offset_minutes, Integer::valueOf),
                Param.parse(yml.max_delay_minutes, Integer::valueOf),
                Param.parse(yml.auto_trigger, Boolean::valueOf),
                ParamMap.parse(yml.override_signals, CanonicalMarketSymbol::of, Double::valueOf)
        );
    }

    /**
     * Resolves every setting in a fixed field order. The checked UnresolvedConfigException in the
     * signature lets a Param report a value it cannot resolve.
     */
    @Override
    public SubscribedTriggerRules resolve(SubscriptionParams params)
            throws UnresolvedConfigException {

        // The four required settings are resolved with their YAML key as name, so a problem can be
        // tied to the field.
        TriggerName triggerName = this.triggerName.resolve(params, "trigger_name");
        int cycleMinutes = this.cycleMinutes.resolve(params, "cycle_minutes");
        int offsetMinutes = this.offsetMinutes.resolve(params, "offset_minutes");
        int maxDelayMinutes = this.maxDelayMinutes.resolve(params, "max_delay_minutes");
        // Unlike the other settings, auto_trigger has a default: false when it does not resolve to
        // a value.
        boolean autoTrigger = this.autoTrigger.resolveDefault(params, false);
        // Resolves the symbol-to-value overrides into an immutable map.
        ImmutableMap<CanonicalMarketSymbol, Double> overrideSignals = this.overrideSignals.resolve(
                params);

        return new SubscribedTriggerRules(
                triggerName,
                cycleMinutes,
                offsetMinutes,
                maxDelayMinutes,
                autoTrigger,
                overrideSignals
        );
    }

    /**
     * Raw YAML shape; every scalar stays a string until fromYml converts it.
     */
    @NotThreadSafe
    public static final class Yml {

        public String trigger_name;
        public String cycle_minutes;
        public String offset_minutes;
        public String max_delay_minutes;
        public String auto_trigger;
        /**
         * Keys are market symbols and values are numbers, both as strings before conversion.
         */
        public Map<String, String> override_signals;
    }
}
