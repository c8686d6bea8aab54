/*
 * Position rule set of three parameters, absLots, absValue and absLeverage, each parsed from a
 * YAML string. merge combines two rule sets field by field. resolve turns a rule set into
 * SubscribedPositionRules for given subscription parameters, allowing any field to end up null.
 */
package io.dalbero.viper.execution.profile.position;

import io.dalbero.viper.execution.profile.common.IMergeableRules;
import io.dalbero.viper.execution.profile.common.Param;
import io.dalbero.viper.execution.profile.common.UnresolvedConfigException;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@Immutable
public final class PositionRules implements IMergeableRules<PositionRules, SubscribedPositionRules> {

    private final Param<Double> absLots;
    private final Param<Double> absValue;
    private final Param<Double> absLeverage;

    /**
     * Private, so instances come only from fromYml and merge.
     */
    private PositionRules(
            Param<Double> absLots,
            Param<Double> absValue,
            Param<Double> absLeverage
    ) {
        this.absLots = absLots;
        this.absValue = absValue;
        this.absLeverage = absLeverage;
    }

    static PositionRules fromYml(Yml yml) {
        // Each missing YAML key stays null and is passed as-is to Param.parse; fromYml itself
        // needs a non-null Yml.
        return new PositionRules(
                Param.parse(yml.abs_lots, Double::valueOf),
                Param.parse(yml.abs_value, Double::valueOf),
                Param.parse(yml.abs_leverage, Double::valueOf)
        );
    }

    @Override
    public SubscribedPositionRules resolve(SubscriptionParams params) throws UnresolvedConfigException {
        // All three use resolveNullable, so any of them may come out null; OrderRules instead
        // calls resolve for its single parameter.
        return new SubscribedPositionRules(
                absLots.resolveNullable(params),
                absValue.resolveNullable(params),
                absLeverage.resolveNullable(params)
        );
    }

    @Override
    public PositionRules merge(PositionRules that) {
        // Each field merges only with its counterpart in that, and the result is a new instance.
        return new PositionRules(
                absLots.merge(that.absLots),
                absValue.merge(that.absValue),
                absLeverage.merge(that.absLeverage)
        );
    }

    @NotThreadSafe
    public static final class Yml {

        public String abs_lots;
        public String abs_value;
        public String abs_leverage;
    }
}
