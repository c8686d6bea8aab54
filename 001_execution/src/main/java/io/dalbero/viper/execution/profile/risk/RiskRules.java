/*
 * Immutable risk limits for one market or for a profile's default. A task part caps amount, cost
 * and value, and an order part caps lots, base and quote amounts, cost and price deviation. Every
 * limit is a nullable Double, null when the YAML left it out. The code here stores and returns the
 * limits without checks or defaults.
 */
package io.dalbero.viper.execution.profile.risk;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class RiskRules {

    private final Task task;
    private final Order order;

    /**
     * Package-private; built by the risk store's parser from one YAML rule set.
     */
    RiskRules(Task task, Order order) {
        this.task = task;
        this.order = order;
    }

    public Task getTask() {
        return task;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * Caps checked at task level. Values arrive unchanged from the YAML task section, so their
     * units are whatever that file uses.
     */
    @Immutable
    public static final class Task {

        /**
         * Boxed rather than primitive, so an unset limit is null rather than 0.
         */
        private final Double maxAmount;
        private final Double maxCostInMarginAsset;
        private final Double maxCostToWalletBalanceRatio;
        private final Double maxValueInMarginAsset;
        private final Double maxValueToTotalValueRatio;

        /**
         * The argument order matches the parser's call. All five are Doubles, so reordering here
         * without changing the parser would still compile but mix up the limits.
         */
        Task(
            @Nullable Double maxAmount,
            @Nullable Double maxCostInMarginAsset,
            @Nullable Double maxCostToWalletBalanceRatio,
            @Nullable Double maxValueInMarginAsset,
            @Nullable Double maxValueToTotalValueRatio
        ) {
            this.maxAmount = maxAmount;
            this.maxCostInMarginAsset = maxCostInMarginAsset;
            this.maxCostToWalletBalanceRatio = maxCostToWalletBalanceRatio;
            this.maxValueInMarginAsset = maxValueInMarginAsset;
            this.maxValueToTotalValueRatio = maxValueToTotalValueRatio;
        }

        @Nullable
        public Double getMaxAmount() {
            return maxAmount;
        }

        @Nullable
        public Double getMaxCostInMarginAsset() {
            return maxCostInMarginAsset;
        }

        @Nullable
        public Double getMaxCostToWalletBalanceRatio() {
            return maxCostToWalletBalanceRatio;
        }

        @Nullable
        public Double getMaxValueInMarginAsset() {
            return maxValueInMarginAsset;
        }

        @Nullable
        public Double getMaxValueToTotalValueRatio() {
            return maxValueToTotalValueRatio;
        }

    }

    /**
     * Caps checked per order. They are filled unchanged from the YAML order section, with null for
     * any key left out.
     */
    @Immutable
    public static final class Order {

        /**
         * Boxed for the same reason as Task's fields: null marks an unset cap.
         */
        private final Double maxLots;
        private final Double maxBaseAmount;
        private final Double maxQuoteAmount;
        private final Double maxCostInMarginAsset;
        private final Double maxCostToWalletBalanceRatio;
        private final Double maxCostToTotalValueRatio;
        private final Double maxPriceToReferencePriceDiffRatio;

        /**
         * Seven parameters of the same type. The parser passes them in this order, so any change
         * here must be mirrored there.
         */
        Order(
            @Nullable Double maxLots,
            @Nullable Double maxBaseAmount,
            @Nullable Double maxQuoteAmount,
            @Nullable Double maxCostInMarginAsset,
            @Nullable Double maxCostToWalletBalanceRatio,
            @Nullable Double maxCostToTotalValueRatio,
            @Nullable Double maxPriceToReferencePriceDiffRatio
        ) {
            this.maxLots = maxLots;
            this.maxBaseAmount = maxBaseAmount;
            this.maxQuoteAmount = maxQuoteAmount;
            this.maxCostInMarginAsset = maxCostInMarginAsset;
            this.maxCostToWalletBalanceRatio = maxCostToWalletBalanceRatio;
            this.maxCostToTotalValueRatio = maxCostToTotalValueRatio;
            this.maxPriceToReferencePriceDiffRatio = maxPriceToReferencePriceDiffRatio;
        }

        @Nullable
        public Double getMaxLots() {
            return maxLots;
        }

        @Nullable
        public Double getMaxBaseAmount() {
            return maxBaseAmount;
        }

        @Nullable
        public Double getMaxQuoteAmount() {
            return maxQuoteAmount;
        }

        @Nullable
        public Double getMaxCostInMarginAsset() {
            return maxCostInMarginAsset;
        }

        @Nullable
        public Double getMaxCostToWalletBalanceRatio() {
            return maxCostToWalletBalanceRatio;
        }

        @Nullable
        public Double getMaxCostToTotalValueRatio() {
            return maxCostToTotalValueRatio;
        }

        @Nullable
        public Double getMaxPriceToReferencePriceDiffRatio() {
            return maxPriceToReferencePriceDiffRatio;
        }

    }

}
