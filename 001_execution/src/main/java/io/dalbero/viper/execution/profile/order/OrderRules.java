/*
 * Order rule set with the single parameter absValueToEquityRatio, parsed from YAML. merge combines
 * it with another rule set, and resolve turns it into SubscribedOrderRules for given subscription
 * parameters.
 */
package io.dalbero.viper.execution.profile.order;

import io.dalbero.viper.execution.profile.common.IMergeableRules;
import io.dalbero.viper.execution.profile.common.Param;
import io.dalbero.viper.execution.profile.common.UnresolvedConfigException;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@Immutable
public final class OrderRules implements IMergeableRules<OrderRules, SubscribedOrderRules> {

    private final Param<Double> absValueToEquityRatio;

    OrderRules(Param<Double> absValueToEquityRatio) {
        this.absValueToEquityRatio = absValueToEquityRatio;
    }

    static OrderRules fromYml(Yml yml) {
        // A missing YAML key leaves the string null, and that null is passed as-is to Param.parse.
        return new OrderRules(Param.parse(yml.abs_value_to_equity_ratio, Double::valueOf));
    }

    @Override
    public SubscribedOrderRules resolve(SubscriptionParams params) throws UnresolvedConfigException {
        // Unlike PositionRules, this calls resolve rather than resolveNullable and passes the YAML
        // key name; the result fills a primitive double.
        var absValueToEquityRatio = this.absValueToEquityRatio.resolve(params, "abs_value_to_equity_ratio");
        return new SubscribedOrderRules(absValueToEquityRatio);
    }

    @Override
    public OrderRules merge(OrderRules that) {
        // Returns a new instance whose parameter combines this one and that one through
        // Param.merge.
        return new OrderRules(absValueToEquityRatio.merge(that.absValueToEquityRatio));
    }

    @NotThreadSafe
    public static final class Yml {

        public String abs_value_to_equity_ratio = null;
    }
}
