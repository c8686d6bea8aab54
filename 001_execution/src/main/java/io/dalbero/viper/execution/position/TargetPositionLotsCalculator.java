/*
 * Turns a trigger signal into a target position in lots for one market of one account. The signal
 * is scaled by the margin rules' multiplier and clamped between the negated max short leverage and
 * the max long leverage, giving a position-value-to-equity ratio. That ratio is applied to the
 * reference's total equity, and the margin amount is converted to lots at the reference fair
 * price. The result is written as two metric rows, passed to the risk checker and returned. Margin
 * rules are looked up on every call for this market's exchange and canonical symbol.
 */
package io.dalbero.viper.execution.position;

import io.dalbero.tusk.Metric;
import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.portfolio.ProfileResolver;
import io.dalbero.viper.execution.profile.margin.SubscribedMarginRules;
import io.dalbero.viper.execution.trigger.TriggerSignal;
import io.dalbero.zeus.AccountId;
import io.dalbero.zeus.MarketId;
import io.dalbero.zeus.client.context.Margin;
import io.dalbero.zeus.client.context.market.quantity.Lots;
import io.dalbero.zeus.client.session.exchange.MarketSession;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PositionScoped
@ThreadSafe
final class TargetPositionLotsCalculator {

    private static final Logger log = LoggerFactory.getLogger(TargetPositionLotsCalculator.class);

    private static final Metric TARGET_POSITIONS =
            Metric.metric("executions", "target_positions");

    private static final Metric TARGET_POSITIONS_V2 =
            Metric.metric("executions", "target_positions_v2");

    private final AccountId accountId;
    private final MarketId marketId;
    private final CanonicalMarketSymbol cMarketSymbol;
    private final MarketSession market;
    private final ProfileResolver profiles;
    private final PositionRiskChecker risk;

    @Inject
    TargetPositionLotsCalculator(
        AccountId accountId,
        MarketId marketId,
        CanonicalMarketSymbol cMarketSymbol,
        MarketSession market,
        ProfileResolver profiles,
        PositionRiskChecker risk
    ) {
        this.accountId = accountId;
        this.marketId = marketId;
        this.cMarketSymbol = cMarketSymbol;
        this.market = market;
        this.profiles = profiles;
        this.risk = risk;
    }

    /**
     * Both metric rows are written before risk.check, so an entry is recorded whatever the check
     * then does with the lots.
     */
    Lots calculate(TriggerSignal signal, ExecutionReference reference) {
        SubscribedMarginRules rules =
            profiles.getMarginProfile().getRules(marketId.getExchangeId(), cMarketSymbol);
        double amplified = getTargetPositionToEquityRatio(signal.value(), rules);
        Lots targetLots = calculateFromTargetValueRatio(amplified, reference);
        // report position metrics
        {
            // The bound that applies to the ratio's sign is reported, and it stays 0 when the
            // ratio is exactly 0. For example, a ratio of 1.5 reports max long leverage and a
            // ratio of -0.4 reports max short leverage.
            double maxLeverage = 0;
            if (amplified > 0) {
                maxLeverage = rules.getMaxLongLeverage();
            }
            if (amplified < 0) {
                maxLeverage = rules.getMaxShortLeverage();
            }
            TARGET_POSITIONS.newEntry()
                .putString("trigger_name", signal.triggerKey().triggerName().getStringValue())
                .putString("exchange", accountId.getExchangeId().toString())
                .putString("account", accountId.getAccountName().toString())
                .putString("market", signal.triggerKey().canonicalMarketSymbol().getStringValue())
                .putFloat64("signal", signal.value())
                .putFloat64("multiplier", rules.getMultiplier())
                .putFloat64("max_abs_value_to_equity_ratio", maxLeverage)
                .putFloat64("cushion", 0.0)
                .putFloat64("target_position_value_to_equity_ratio", amplified)
                .putFloat64("target_position_lots", targetLots.getRawValue())
                .write();
        }
        // report position metrics (v2)
        {
            // Unlike the first row, this one carries the equity breakdown and both leverage
            // bounds, written as 32-bit floats.
            TARGET_POSITIONS_V2.newEntry()
                .putString("trigger_name", signal.triggerKey().triggerName().getStringValue())
                .putString("exchange", accountId.getExchangeId().toString())
                .putString("account", accountId.getAccountName().toString())
                .putString("market", signal.triggerKey().canonicalMarketSymbol().getStringValue())
                .putFloat32("signal", signal.value())
                .putString("margin_asset", reference.equity().marginAssetSymbol().getStringValue())
                .putFloat32("equity_offset", reference.equity().equityOffset().getRawValue())
                .putFloat32("account_equity", reference.equity().accountEquity().getRawValue())
                .putFloat32("total_equity", reference.equity().totalEquity().getRawValue())
                .putFloat32("multiplier", rules.getMultiplier())
                .putFloat32("max_long_leverage", rules.getMaxLongLeverage())
                .putFloat32("max_short_leverage", rules.getMaxShortLeverage())
                .putFloat32("target_position_value_to_equity_ratio", amplified)
                .putFloat32("target_position_lots", targetLots.getRawValue())
                .write();
        }
        risk.check(targetLots, reference);
        return targetLots;
    }

    private Lots calculateFromTargetValueRatio(
        double ratio, ExecutionReference reference
    ) {
        // Total equity is the base that the ratio scales. With a ratio of -0.5 and total equity of
        // 1000, the target value is -500 in the margin asset, so the sign of the value gives the
        // side.
        Margin totalValue = reference.equity().totalEquity().toMargin();
        log.info("Target value ratio {}, total value {}.", ratio, totalValue);
        return calculateFromTargetValue(totalValue.multiply(ratio), reference);
    }

    private Lots calculateFromTargetValue(Margin targetValue, ExecutionReference reference) {
        // The fair price is passed as a method reference rather than a value, so the conversion
        // reads it from the reference itself.
        Lots targetLots = targetValue.toLots(
            market.getContext(),
            reference::fairPrice
        );
        log.info("Target value {}, target lots {}.", targetValue, targetLots);
        return targetLots;
    }

    /**
     * Each rule is validated just before it is used, and a negative value throws
     * IllegalArgumentException. Worked example: signal 0.8 with multiplier 2.5 gives 2.0, the min
     * with max long 1.5 gives 1.5, and the max with -3 stays 1.5. Signal -2 with multiplier 1 and
     * max short 1 ends at -1.
     */
    private static double getTargetPositionToEquityRatio(
        double value,
        SubscribedMarginRules rules
    ) {
        if (rules.getMultiplier() < 0) {
            throw new IllegalArgumentException(
                String.format(
                    "Illegal multiplier: %f",
                    rules.getMultiplier()
                )
            );
        }
        value *= rules.getMultiplier();
        if (rules.getMaxLongLeverage() < 0) {
            throw new IllegalArgumentException(
                String.format(
                    "Illegal max long leverage: %f",
                    rules.getMaxLongLeverage()
                )
            );
        }
        // Caps long exposure. A max long leverage of 0 turns every positive signal into 0.
        value = Math.min(value, rules.getMaxLongLeverage());
        if (rules.getMaxShortLeverage() < 0) {
            throw new IllegalArgumentException(
                String.format(
                    "Illegal max short leverage: %f",
                    rules.getMaxShortLeverage()
                )
            );
        }
        // Floors short exposure at the negated max short leverage, because that leverage is stored
        // as a non-negative number.
        value = Math.max(value, -rules.getMaxShortLeverage());
        return value;
    }
}
