/*
 * Holds up to three optional limits on an absolute lots amount: a raw lots count, an absolute
 * value in the margin asset, and a fraction of equity. asLowerBound and asUpperBound wrap the same
 * limits in a Checker. The Checker must get a market context, and a price supplier and equity when
 * the value and ratio limits are used. Checker.check converts every limit that is set into lots,
 * keeps the tightest one, and throws BadLotsException when the amount lies outside it. When no
 * limit is set, check accepts any amount.
 */
package io.dalbero.viper.execution.profile.common;

import io.dalbero.zeus.client.context.AbsMargin;
import io.dalbero.zeus.client.context.Margin;
import io.dalbero.zeus.client.context.market.MarketContext;
import io.dalbero.zeus.client.context.market.price.Price;
import io.dalbero.zeus.client.context.market.quantity.AbsLots;
import io.dalbero.zeus.client.context.market.quantity.MarginTradingQuantityContext;
import io.dalbero.zeus.client.context.market.quantity.QuantityContext;

import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class LotsThresholds {

    /**
     * A null field means that limit is not configured and is skipped during checking.
     */
    private Double absLots;
    private Double absValue;
    private Double absValueToEquityRatio;

    public LotsThresholds setAbsLots(@Nullable Double absLots) {
        this.absLots = absLots;
        return this;
    }

    public LotsThresholds setAbsValue(@Nullable Double absValue) {
        this.absValue = absValue;
        return this;
    }

    public LotsThresholds setAbsValueToEquityRatio(@Nullable Double absValueToEquityRatio) {
        this.absValueToEquityRatio = absValueToEquityRatio;
        return this;
    }

    /**
     * A Checker reads these fields when it checks rather than copying them, so later setter calls
     * change what existing checkers enforce.
     */
    public Checker asLowerBound() {
        return new Checker(this, LotsThresholdsType.LOWER_BOUND);
    }

    public Checker asUpperBound() {
        return new Checker(this, LotsThresholdsType.UPPER_BOUND);
    }

    @NotThreadSafe
    public static final class Checker {

        private final LotsThresholds thresholds;
        private final LotsThresholdsType type;

        private AbsMargin equity;
        private Supplier<Price> price;
        private MarketContext context;

        public Checker setEquity(AbsMargin equity) {
            this.equity = equity;
            return this;
        }

        public Checker setPrice(Supplier<Price> price) {
            this.price = price;
            return this;
        }

        public Checker setContext(MarketContext context) {
            this.context = context;
            return this;
        }

        /**
         * The amount passes only if combining it with the threshold returns it unchanged. For an
         * upper bound of 5 lots, an amount of 7 gives min(5, 7) = 5, which differs from 7 and
         * throws. An amount of 4 gives 4 and passes.
         */
        public void check(AbsLots value) throws BadLotsException {
            AbsLots aggregated = getThresholdLots();
            if (aggregated == null) {
                return;
            }
            AbsLots result = type.getFn().apply(
                aggregated,
                value
            );
            if (!result.eq(value)) {
                throw new BadLotsException(value, aggregated, type);
            }
        }

        /**
         * Each limit that is set is converted into lots with the bound's rounding mode, and the
         * results are folded with the bound's min or max, so the tightest limit wins. For an upper
         * bound with 10 lots and a value limit worth 6 lots, the threshold is 6. The context must
         * be set even when only the raw lots limit is used.
         */
        @Nullable
        private AbsLots getThresholdLots() {
            QuantityContext quantity = context.getQuantityContext();
            AbsLots lots = thresholds.absLots == null ?
                null :
                quantity.round(
                    thresholds.absLots.doubleValue(),
                    type.getRounding()
                ).naturallyAbs();
            if (thresholds.absValue != null) {
                // A value limit only works with a margin-trading quantity context. Any other
                // context makes this cast throw ClassCastException.
                MarginTradingQuantityContext casted = (MarginTradingQuantityContext) quantity;
                AbsMargin absMargin = Margin.of(
                    casted.getMarginAssetSymbol(),
                    thresholds.absValue
                ).naturallyAbs();
                lots = update(
                    lots,
                    absMargin.toAbsLots(
                        context, price, type.getRounding()
                    )
                );
            }
            if (thresholds.absValueToEquityRatio != null) {
                // Equity is required only when the equity ratio limit is set. For example, equity
                // of 2000 and a ratio of 0.25 give a limit worth 500 in the margin asset.
                if (equity == null) {
                    throw new IllegalArgumentException(
                        "Equity is not provided"
                    );
                }
                AbsMargin absMargin = equity.multiply(thresholds.absValueToEquityRatio);
                lots = update(
                    lots,
                    absMargin.toAbsLots(
                        context, price, type.getRounding()
                    )
                );
            }
            return lots;
        }

        /**
         * The first limit found becomes the threshold, and each later one is combined with it.
         */
        @Nullable
        private AbsLots update(@Nullable AbsLots oldValue, AbsLots newValue) {
            if (oldValue == null) {
                return newValue;
            }
            return type.getFn().apply(oldValue, newValue);
        }

        private Checker(LotsThresholds thresholds,
            LotsThresholdsType type) {
            this.thresholds = thresholds;
            this.type = type;
        }
    }
}
