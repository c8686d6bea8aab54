/*
 * Works out the size and metadata of the next order for a position execution, or returns null when
 * no order should go out. The current position is starting plus executed lots, and the remainder
 * is the target minus open orders minus that position. A remainder that opposes the current
 * position without exceeding it is classed as reduce-only or a full close, and that class selects
 * the lower size bound. Sizing rules and market quantity limits form a closed range, and the order
 * is the remainder capped at the range's upper end.
 */
package io.dalbero.viper.execution.position;

import com.google.common.base.Suppliers;
import com.google.common.collect.Range;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.portfolio.ProfileResolver;
import io.dalbero.viper.execution.profile.sizing.SubscribedSizingProfile;
import io.dalbero.viper.execution.profile.sizing.SubscribedSizingRules;
import io.dalbero.zeus.MarketId;
import io.dalbero.zeus.client.context.AbsMargin;
import io.dalbero.zeus.client.context.Margin;
import io.dalbero.zeus.client.context.NumericValue;
import io.dalbero.zeus.client.context.market.quantity.AbsLots;
import io.dalbero.zeus.client.context.market.quantity.Lots;
import io.dalbero.zeus.client.context.market.quantity.QuantityContext;
import io.dalbero.zeus.client.session.exchange.MarketSession;
import io.dalbero.zeus.common.ExecutionPriority;
import io.dalbero.zeus.common.LeverageConfig;
import io.dalbero.zeus.common.PositionExpectation;
import io.dalbero.zeus.common.PositionSide;
import io.dalbero.zeus.common.TradingDirection;
import io.dalbero.zeus.exchange.PlaceOrderMetadata;

import java.math.RoundingMode;
import java.util.function.BiFunction;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PositionScoped
@ThreadSafe
final class OrderSizeDetailsGenerator {

    private static final Logger log = LoggerFactory.getLogger(OrderSizeDetailsGenerator.class);

    private final MarketId marketId;
    private final CanonicalMarketSymbol cMarketSymbol;
    private final MarketSession market;
    private final LeverageManager leverageManager;
    private final ProfileResolver profiles;

    @Inject
    OrderSizeDetailsGenerator(
        MarketId marketId,
        CanonicalMarketSymbol cMarketSymbol,
        MarketSession market,
        LeverageManager leverageManager,
        ProfileResolver profiles
    ) {
        this.marketId = marketId;
        this.cMarketSymbol = cMarketSymbol;

        this.market = market;
        this.leverageManager = leverageManager;
        this.profiles = profiles;
    }

    @Nullable
    OrderSizeDetails generate(ExecutionStats stats) {
        Lots starting = stats.getStartingPositionLots();
        Lots target = stats.getTargetPositionLots();
        Lots open = stats.getOpenOrderLots();
        Lots executed = stats.getExecutedLots();

        log.info("Generating instruction: executed {}, open {}.", executed, open);

        return generate(starting, target, open, executed, stats.getReference());
    }

    @Nullable
    private OrderSizeDetails generate(
        Lots startingPositionLots,
        Lots targetPositionLots,
        Lots openOrderLots,
        Lots executedOrderLots,
        ExecutionReference reference
    ) {
        log.info(
            "Starting lots {}, target lots {}, open order lots {}, executed order lots {}, fair price {}.",
            startingPositionLots,
            targetPositionLots,
            openOrderLots,
            executedOrderLots,
            reference.fairPrice()
        );

        SubscribedSizingProfile profile = profiles.getSizingProfile();
        SubscribedSizingRules rules = profile.getRules(marketId.getExchangeId(), cMarketSymbol);
        log.info("Calculating order size against sizing rules {}.", rules);

        LeverageConfig leverageConfig = leverageManager.getConfig();

        // Example: starting +5 and executed +2 give a current position of +7. With target +10 and
        // open orders of +1, the remainder is 10 - 1 - 7 = +2, a same-direction order.
        Lots currentPositionLots = startingPositionLots.add(executedOrderLots);
        AbsLots absCurrentPositionLots = currentPositionLots.abs();

        Lots remainedLots = targetPositionLots.subtract(openOrderLots).subtract(currentPositionLots);
        AbsLots absRemainedLots = remainedLots.abs();

        PositionExpectation positionExpectation = PositionExpectation.EXECUTION_INSTRUCTION_UNSET;

        TradingDirection currentDir = currentPositionLots.getTradingDirection();
        TradingDirection orderDir = remainedLots.getTradingDirection();

        // Take current +7 with nothing open. Target 0 gives a remainder of -7, equal in size, so
        // the order is CLOSE_POSITION. Target -3 gives -10, larger than 7, so the expectation
        // stays unset because the order would flip the position.
        if (currentDir != orderDir && absRemainedLots.lte(absCurrentPositionLots)) {
            log.info("Reduce only order.");
            positionExpectation = PositionExpectation.REDUCE_ONLY;

            if (absRemainedLots.eq(absCurrentPositionLots)) {
                log.info("Closing position.");
                positionExpectation = PositionExpectation.CLOSE_POSITION;
            }
        }

        Range<AbsLots> range = calculateLotsRange(rules, reference, positionExpectation);
        // With no allowed range, or a remainder below the minimum, no order is produced this
        // round.
        if (range == null || absRemainedLots.lt(range.lowerEndpoint())) {
            return null;
        }

        // With a maximum of 3 lots, a remainder of 10 gives 3 and a remainder of 2 gives 2. The
        // sign comes from the remainder's direction.
        AbsLots absOrderLots = range.upperEndpoint().min(absRemainedLots);
        Lots orderLots = absOrderLots.withDirection(orderDir);

        log.info("New order lots {}.", orderLots);

        // Every order gets the default position side and BALANCED priority. The expectation set
        // above later decides its time in force and whether the risk check runs.
        return new OrderSizeDetails(
            orderLots,
            PositionSide.DEFAULT,
            PlaceOrderMetadata.newBuilder()
                .setMarginAsset(market.getMarginAssetSymbol().getStringValue())
                .setLeverage(leverageConfig)
                .setPriority(ExecutionPriority.BALANCED)
                .setPositionExpectation(positionExpectation)
                .build()
        );
    }

    @Nullable
    private Range<AbsLots> calculateLotsRange(SubscribedSizingRules rules, ExecutionReference reference, PositionExpectation positionExpectation) {
        QuantityContext quantityContext = market.getContext().getQuantityContext();

        AbsLots minLots;
        // A close is held only to the quantity increment, not the market minimum. A reduce-only
        // order uses the market minimum and ignores the sizing-rule minimums.
        if (PositionExpectation.CLOSE_POSITION == positionExpectation) {
            minLots = quantityContext.getLotsIncrement();
        } else if (PositionExpectation.REDUCE_ONLY == positionExpectation) {
            minLots = quantityContext.getMinLots();
        } else {
            // For other orders, the lots and value minimums are combined with max and rounded up,
            // so the stricter one wins. The result is then raised to at least the market minimum.
            minLots = calculateLotsThreshold(rules.getMinAbsLots(), rules.getMinAbsValue(), reference, NumericValue::max, RoundingMode.UP);
            if (minLots == null) {
                minLots = quantityContext.getMinLots();
            } else {
                minLots = minLots.max(quantityContext.getMinLots());
                log.info("Min order abs lots {}.", minLots);
            }
        }

        // Maximums are combined with min and rounded down, so the tighter cap wins. With no rule,
        // the cap is Double.MAX_VALUE rounded down, which in effect sets no limit.
        AbsLots maxLots = calculateLotsThreshold(rules.getMaxAbsLots(), rules.getMaxAbsValue(), reference, NumericValue::min, RoundingMode.DOWN);
        if (maxLots == null) {
            maxLots = quantityContext.round(Double.MAX_VALUE, RoundingMode.DOWN).naturallyAbs();
        }
        log.info("Max order abs lots {}.", maxLots);

        // A zero cap throws rather than skipping. A minimum above the cap instead returns null, so
        // the order is skipped.
        if (maxLots.isZero()) {
            throw new IllegalStateException("No order can be placed");
        }

        if (minLots.gt(maxLots)) {
            return null;
        } else {
            return Range.closed(minLots, maxLots);
        }
    }

    @Nullable
    private AbsLots calculateLotsThreshold(
        @Nullable Double absLots,
        @Nullable Double absValue,
        ExecutionReference reference,
        BiFunction<AbsLots, AbsLots, AbsLots> operator,
        RoundingMode rounding
    ) {
        // Both thresholds are optional, and with neither one null is returned so the caller falls
        // back to market limits. The value threshold is a margin amount converted to lots at the
        // reference fair price with the same rounding. When both are present the operator picks
        // between them: 0.5 lots and a value worth 2 lots give 2 under max and 0.5 under min.
        QuantityContext quantityContext = market.getContext().getQuantityContext();
        AbsLots result = null;
        if (absLots != null) {
            result = quantityContext.round(absLots, rounding).naturallyAbs();
            log.info("Lots threshold applied: {}.", result);
        }
        if (absValue != null) {
            AbsMargin cost = Margin.of(market.getMarginAssetSymbol(), absValue).naturallyAbs();
            log.info("Value threshold applied: {}.", cost);
            AbsLots lots = cost.toAbsLots(market.getContext(), Suppliers.ofInstance(reference.fairPrice()), rounding);
            result = result == null ? lots : operator.apply(result, lots);
        }
        return result;
    }
}
