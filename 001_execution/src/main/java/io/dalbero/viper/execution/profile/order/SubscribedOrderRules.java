/*
 * Resolved order rules holding one plain double; toString prints only that number, so 0.5 prints
 * as "0.5".
 */
package io.dalbero.viper.execution.profile.order;

import io.dalbero.viper.execution.profile.common.ISubscribedRules;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedOrderRules implements ISubscribedRules {

    /**
     * Primitive, so it can never be null, unlike the fields of SubscribedPositionRules.
     */
    private final double absValueToEquityRatio;

    SubscribedOrderRules(double absValueToEquityRatio) {
        this.absValueToEquityRatio = absValueToEquityRatio;
    }

    public double getAbsValueToEquityRatio() {
        return absValueToEquityRatio;
    }

    @Override
    public String toString() {
        return Double.toString(absValueToEquityRatio);
    }
}
