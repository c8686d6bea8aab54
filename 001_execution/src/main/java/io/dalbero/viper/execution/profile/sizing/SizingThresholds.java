/*
 * Immutable holder of six optional sizing limits, one each for lots, base amount, quote amount,
 * cost in margin asset, and cost as a ratio of wallet balance and of total value. Any of them may
 * be null to mark that measure as unset. Instances come only from code in this package, through
 * the constructor or empty(), and readers get each value back through its nullable getter.
 */
package io.dalbero.viper.execution.profile.sizing;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class SizingThresholds {

    /**
     * Boxed Double rather than double, so that null can stand for an unset threshold.
     */
    @Nullable private final Double lots;
    @Nullable private final Double baseAmount;
    @Nullable private final Double quoteAmount;
    @Nullable private final Double costInMarginAsset;
    @Nullable private final Double costToWalletBalanceRatio;
    @Nullable private final Double costToTotalValueRatio;

    /**
     * Package-private, so only this package builds instances; values are stored as given, with no
     * range or null check.
     */
    SizingThresholds(
            @Nullable Double lots,
            @Nullable Double baseAmount,
            @Nullable Double quoteAmount,
            @Nullable Double costInMarginAsset,
            @Nullable Double costToWalletBalanceRatio,
            @Nullable Double costToTotalValueRatio) {
        this.lots = lots;
        this.baseAmount = baseAmount;
        this.quoteAmount = quoteAmount;
        this.costInMarginAsset = costInMarginAsset;
        this.costToWalletBalanceRatio = costToWalletBalanceRatio;
        this.costToTotalValueRatio = costToTotalValueRatio;
    }

    /**
     * Every threshold is null, so each getter returns null.
     */
    static SizingThresholds empty() {
        return new SizingThresholds(null, null, null, null, null, null);
    }

    @Nullable
    public Double getLots() {
        return lots;
    }

    @Nullable
    public Double getBaseAmount() {
        return baseAmount;
    }

    @Nullable
    public Double getQuoteAmount() {
        return quoteAmount;
    }

    @Nullable
    public Double getCostInMarginAsset() {
        return costInMarginAsset;
    }

    @Nullable
    public Double getCostToWalletBalanceRatio() {
        return costToWalletBalanceRatio;
    }

    @Nullable
    public Double getCostToTotalValueRatio() {
        return costToTotalValueRatio;
    }
}
