/*
 * Resolved sizing limits for one subscription, produced by SizingRules.resolve; each of the four
 * limits is a Double, or null when unset.
 */
package io.dalbero.viper.execution.profile.sizing;

import io.dalbero.viper.execution.profile.common.ISubscribedRules;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedSizingRules implements ISubscribedRules {

    /**
     * Boxed Double so an absent limit is null rather than zero.
     */
    private final Double minAbsLots;
    private final Double minAbsValue;
    private final Double maxAbsLots;
    private final Double maxAbsValue;

    SubscribedSizingRules(
            @Nullable Double minAbsLots,
            @Nullable Double minAbsValue,
            @Nullable Double maxAbsLots,
            @Nullable Double maxAbsValue
    ) {
        this.minAbsLots = minAbsLots;
        this.minAbsValue = minAbsValue;
        this.maxAbsLots = maxAbsLots;
        this.maxAbsValue = maxAbsValue;
    }

    @Nullable
    public Double getMinAbsLots() {
        return minAbsLots;
    }

    @Nullable
    public Double getMinAbsValue() {
        return minAbsValue;
    }

    @Nullable
    public Double getMaxAbsLots() {
        return maxAbsLots;
    }

    @Nullable
    public Double getMaxAbsValue() {
        return maxAbsValue;
    }

    @Override
    public String toString() {
        // JOINER is not declared in this class, so it comes from ISubscribedRules; the four values
        // are joined in field order.
        return JOINER.join(minAbsLots, minAbsValue, maxAbsLots, maxAbsValue);
    }
}
