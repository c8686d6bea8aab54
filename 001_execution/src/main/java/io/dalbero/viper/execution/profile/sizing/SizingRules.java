/*
 * Holds four optional sizing limits, the minimum and maximum absolute lots and value, as
 * Param<Double> read from YAML strings. Two rule sets combine field by field through merge, and
 * resolve turns each Param into a plain nullable Double inside SubscribedSizingRules once a
 * subscription's parameters are known.
 */
package io.dalbero.viper.execution.profile.sizing;

import io.dalbero.viper.execution.profile.common.IMergeableRules;
import io.dalbero.viper.execution.profile.common.Param;
import io.dalbero.viper.execution.profile.common.UnresolvedConfigException;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@Immutable
public final class SizingRules implements IMergeableRules<SizingRules, SubscribedSizingRules> {

    private final Param<Double> minAbsLots;
    private final Param<Double> minAbsValue;
    private final Param<Double> maxAbsLots;
    private final Param<Double> maxAbsValue;

    private SizingRules(
            Param<Double> minAbsLots,
            Param<Double> minAbsValue,
            Param<Double> maxAbsLots,
            Param<Double> maxAbsValue
    ) {
        this.minAbsLots = minAbsLots;
        this.minAbsValue = minAbsValue;
        this.maxAbsLots = maxAbsLots;
        this.maxAbsValue = maxAbsValue;
    }

    /**
     * Each string is handed to Param.parse with Double::valueOf as the number converter.
     */
    static SizingRules fromYml(Yml yml) {
        return new SizingRules(
                Param.parse(yml.min_abs_lots, Double::valueOf),
                Param.parse(yml.min_abs_value, Double::valueOf),
                Param.parse(yml.max_abs_lots, Double::valueOf),
                Param.parse(yml.max_abs_value, Double::valueOf)
        );
    }

    @Override
    public SubscribedSizingRules resolve(SubscriptionParams params) throws UnresolvedConfigException {
        return new SubscribedSizingRules(
                minAbsLots.resolveNullable(params),
                minAbsValue.resolveNullable(params),
                maxAbsLots.resolveNullable(params),
                maxAbsValue.resolveNullable(params)
        );
    }

    @Override
    public SizingRules merge(SizingRules that) {
        return new SizingRules(
                minAbsLots.merge(that.minAbsLots),
                minAbsValue.merge(that.minAbsValue),
                maxAbsLots.merge(that.maxAbsLots),
                maxAbsValue.merge(that.maxAbsValue)
        );
    }

    @NotThreadSafe
    public static final class Yml {

        public String min_abs_lots;

        public String min_abs_value;

        public String max_abs_lots;

        public String max_abs_value;
    }
}
