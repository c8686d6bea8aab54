/*
 * Tracks a single execution task from its starting position towards a target position, together
 * with the orders placed for it and the reference price it is measured against. The caller
 * registers orders through track, repeatedly calls cancelOutdatedOrders with the current position
 * and order book, may widen the task with merge, and ends with complete, which logs and writes the
 * task metrics. Executed and open lots are recomputed from the tracked orders on each call rather
 * than stored. Apart from waitCount, state is held in plain fields meant for one thread.
 */
package io.dalbero.viper.execution.position;

import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static com.google.common.primitives.Ints.checkedCast;
import static io.dalbero.tusk.Metric.metric;
import static io.dalbero.viper.execution.utils.Metrics.withContext;
import static io.dalbero.zeus.client.context.market.price.Price.of;
import static io.dalbero.zeus.common.TradingDirection.LONG;
import static io.dalbero.zeus.common.TradingDirection.SHORT;
import static io.dalbero.zeus.orderbook.OrderBooks.bestOf;

import io.dalbero.tusk.Metric;
import io.dalbero.viper.execution.utils.LoggingContext;
import io.dalbero.zeus.client.context.Margin;
import io.dalbero.zeus.client.context.NumericValue;
import io.dalbero.zeus.client.context.market.price.Price;
import io.dalbero.zeus.client.context.market.quantity.Lots;
import io.dalbero.zeus.client.session.account.CancelOrderException;
import io.dalbero.zeus.client.session.account.IOrderView;
import io.dalbero.zeus.client.session.account.OrderSession;
import io.dalbero.zeus.client.session.exchange.MarketSession;
import io.dalbero.zeus.client.session.exchange.OrderBookStream;
import io.dalbero.zeus.common.OrderStatus;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NotThreadSafe
public final class ExecutionStats {

    private static final Logger log = LoggerFactory.getLogger(ExecutionStats.class);
    private static final Metric TASKS = metric("executions", "tasks");
    private static final Metric TASKS_V2 = metric("executions", "tasks_v2");
    private static final Metric TASK_MERGINGS = metric("executions", "task_mergings");
    private static final Metric TASK_MERGINGS_V2 = metric("executions", "task_mergings_v2");
    private final Instant startingTimestamp;
    private final Lots startingPositionLots;
    private final MarketSession market;
    private final LoggingContext context;

    /**
     * The current reference for optimal execution.
     */
    private ExecutionReference reference;

    /**
     * The current target position lots.
     */
    private Lots targetPositionLots;

    /**
     * The number of lifts (outdated orders cancellations).
     */
    private int liftCount = 0;

    /**
     * The number of crosses (tracked orders that were rejected).
     */
    private int crossCount = 0;

    /**
     * The number of waits (active orders kept at the best level).
     */
    private final AtomicInteger waitCount = new AtomicInteger();

    /**
     * The number of mergings (new tasks merged into the current one).
     */
    private int mergeCount = 0;

    /**
     * The tracked orders made during the execution.
     */
    private final List<OrderSession> tracked = new ArrayList<>();

    /**
     * Callers supply the reference and both position figures; of these, only the reference and the
     * target change later, through merge.
     */
    public ExecutionStats(
        Instant startingTimestamp,
        ExecutionReference reference,
        Lots startingPositionLots,
        Lots targetPositionLots,
        MarketSession market,
        LoggingContext context) {
        this.market = market;
        this.context = context;
        this.startingTimestamp = startingTimestamp;
        this.reference = reference;
        this.startingPositionLots = startingPositionLots;
        this.targetPositionLots = targetPositionLots;
    }

    ExecutionReference getReference() {
        return reference;
    }

    Lots getStartingPositionLots() {
        return startingPositionLots;
    }

    Lots getTargetPositionLots() {
        return targetPositionLots;
    }

    /**
     * Tries to fold a new target into this task. Orders that no longer fit are cancelled first,
     * and those cancellations stand even when false is returned. The merge is refused when the
     * lots still needed point the other way from the original task: start 0, target 10 and
     * executed 4 give current 4, so a new target of 15 needs +11 and merges, while a new target of
     * 2 needs -2 and is refused.
     */
    boolean merge(Lots newTargetPositionLots) {
        cancelUnwantedOrders(newTargetPositionLots);

        var executedLots = getExecutedLots();
        var currentPositionLots = startingPositionLots.add(executedLots);

        var newDir = newTargetPositionLots.subtract(currentPositionLots).getTradingDirection();
        var oldDir = targetPositionLots.subtract(startingPositionLots).getTradingDirection();
        if (newDir != oldDir) {
            log.info("Could not merge {} task with current {} task.", newDir, oldDir);
            return false;
        }

        var newReference = calculateMergedReference(newTargetPositionLots);
        // Both metric versions record the same merge; v1 stores 64-bit floats and v2 stores 32-bit
        // floats.
        withContext(TASK_MERGINGS, context)
            .putFloat64("starting_lots", startingPositionLots.getRawValue())
            .putFloat64("executed_lots", executedLots.getRawValue())
            .putFloat64("old_target_lots", targetPositionLots.getRawValue())
            .putFloat64("new_target_lots", newTargetPositionLots.getRawValue())
            .putFloat64("old_reference_price", reference.targetPrice().getRawValue())
            .putFloat64("new_reference_price", newReference.targetPrice().getRawValue())
            .write();

        withContext(TASK_MERGINGS_V2, context)
            .putFloat32("starting_lots", startingPositionLots.getRawValue())
            .putFloat32("executed_lots", executedLots.getRawValue())
            .putFloat32("old_target_lots", targetPositionLots.getRawValue())
            .putFloat32("new_target_lots", newTargetPositionLots.getRawValue())
            .putFloat32("old_reference_price", reference.targetPrice().getRawValue())
            .putFloat32("new_reference_price", newReference.targetPrice().getRawValue())
            .write();

        // Target and reference change only after the metrics are written, so the records hold the
        // old values next to the new ones.
        targetPositionLots = newTargetPositionLots;
        reference = newReference;
        log.info(
            "Task updated. Target lots {}, reference price {}.",
            targetPositionLots,
            reference.targetPrice());
        mergeCount++;
        return true;
    }

    /**
     * Orders are never removed, so every later sum and count covers all orders this task has
     * placed.
     */
    void track(OrderSession order) {
        tracked.add(order);
        checkCrossing(order);
    }

    /**
     * Each call on a rejected order adds one, so checking the same rejected order again counts it
     * again.
     */
    void checkCrossing(OrderSession order) {
        if (order.isRejected()) {
            crossCount++;
        }
    }

    /**
     * Sums the signed total lots of orders whose status is OPEN, falling back to the market's zero
     * quantity when there are none; the sign gives the open direction used by
     * cancelUnwantedOrders.
     */
    Lots getOpenOrderLots() {
        return tracked
            .stream()
            .filter(order -> order.getStatus() == OrderStatus.OPEN)
            .map(IOrderView::getTotalLots)
            .reduce(NumericValue::add)
            .orElse(market.getContext().getQuantityContext().zero());
    }

    /**
     * Sums executed lots over every tracked order whatever its status, so filled, cancelled and
     * open orders all count towards the position change.
     */
    Lots getExecutedLots() {
        return tracked
            .stream()
            .map(IOrderView::getExecutedLots)
            .reduce(NumericValue::add)
            .orElse(market.getContext().getQuantityContext().zero());
    }

    /**
     * Cancels each active order in a parallel stream; peek issues the cancel, and the collected
     * keys serve only the log line.
     */
    void cancelAllOrders() throws CancelOrderException {
        var cancelled =
            tracked
                .parallelStream()
                .filter(IOrderView::isActive)
                .peek(OrderSession::cancel)
                .map(OrderSession::getOrderKey)
                .collect(toImmutableSet());
        if (!cancelled.isEmpty()) {
            log.info("Cancelled open orders: {}.", cancelled);
        }
    }

    /**
     * Returns the lots executed by this task. With nothing executed it returns at once, writing no
     * log and no metrics. Otherwise it logs a summary and writes two metric records: v1 with
     * elapsed milliseconds, 64-bit values and all counters, and v2 with elapsed seconds, 32-bit
     * values and no counters.
     */
    Lots complete(boolean goalAchieved, Instant timestamp) {
        var executedLots = getExecutedLots();
        if (executedLots.isZero()) {
            return executedLots;
        }

        var elapsed = Duration.between(startingTimestamp, timestamp);
        // Total lots is the signed size of the task, target minus start, after any merges.
        var totalLots = targetPositionLots.subtract(startingPositionLots);
        var executedMargin = getTotalExecutedMargin();
        var averagePrice = getAverageExecutedPrice();
        var totalOrder = tracked.size();
        var fillCount = checkedCast(tracked.stream().filter(IOrderView::isFullyFilled).count());
        var partialCount = checkedCast(tracked.stream().filter(IOrderView::isPartiallyFilled).count());

        log.info(
            "Task completed. Lots executed/total: {}/{}. Order partial/filled/total: {} {} {}.",
            executedLots,
            totalLots,
            partialCount,
            fillCount,
            totalOrder);

        withContext(TASKS, context)
            .putUInt32("elapsed_millis", elapsed.toMillis())
            .putFloat64("total_lots", totalLots.getRawValue())
            .putFloat64("executed_lots", executedLots.getRawValue())
            .putFloat64("target_price", reference.targetPrice().getRawValue())
            .putFloat64("average_price", averagePrice.getRawValue())
            .putFloat64("executed_margin", executedMargin.getRawValue())
            .putUInt16("order_count", totalOrder)
            .putUInt16("fill_order_count", fillCount)
            .putUInt16("partial_order_count", partialCount)
            .putUInt16("cross_count", crossCount)
            .putUInt16("lift_count", liftCount)
            .putUInt16("wait_count", waitCount.get())
            .putUInt16("merge_count", mergeCount)
            .putUInt8("finished", goalAchieved)
            .write();

        withContext(TASKS_V2, context)
            .putUInt16("elapsed_seconds", elapsed.getSeconds())
            .putFloat32("total_lots", totalLots.getRawValue())
            .putFloat32("executed_lots", executedLots.getRawValue())
            .putFloat32("target_price", reference.targetPrice().getRawValue())
            .putFloat32("average_price", averagePrice.getRawValue())
            .putFloat32("executed_margin", executedMargin.getRawValue())
            .putBoolean("finished", goalAchieved)
            .write();

        return executedLots;
    }

    /**
     * Uses isActive, whereas getOpenOrderLots filters on the OPEN status; the active keys are
     * logged on every call.
     */
    boolean hasActiveOrder() {
        var active = tracked.stream().filter(IOrderView::isActive)
            .map(OrderSession::getOrderKey)
            .collect(toImmutableSet());
        var count = active.size();
        log.info("Current active orders: {} {}.", count, active);
        return count > 0;
    }

    /**
     * Cancels active orders that either no longer fit the remaining lots or are not at the top of
     * the book. Calling parallel() makes the whole pipeline parallel, including the shouldCancel
     * filter, which is why waitCount is atomic while the other counters are not. liftCount rises
     * by one for each call that cancels anything, not for each cancelled order.
     */
    void cancelOutdatedOrders(
        Lots currentPositionLots,
        OrderBookStream stream)
        throws CancelOrderException {
        var cancelled =
            tracked
                .stream()
                .filter(IOrderView::isActive)
                .filter(order -> shouldCancel(order, currentPositionLots, stream))
                .parallel()
                .peek(OrderSession::cancel)
                .map(OrderSession::getOrderKey)
                .collect(toImmutableSet());

        if (!cancelled.isEmpty()) {
            liftCount++;
            log.info("Cancelled outdated orders: {}. Lift count: {}.", cancelled, liftCount);
        }
    }

    /**
     * Adds each order's executed lots, converted to margin at its average executed price, starting
     * from zero in the market's margin asset.
     */
    private Margin getTotalExecutedMargin() {
        return tracked
            .stream()
            .map(order -> order.getExecutedLots().toMargin(order.getAverageExecutedPrice()))
            .reduce(Margin.zero(market.getMarginAssetSymbol()), NumericValue::add);
    }

    /**
     * Volume-weighted average over orders with a positive average price: 2 lots at 100 and 3 lots
     * at 110 give (200 + 330) / 5 = 106. Sell lots are negative, so volume and lots are both
     * negative and the ratio stays positive. With no qualifying order the division is 0.0 / 0.0,
     * which gives NaN.
     */
    private Price getAverageExecutedPrice() {
        var totalVolume = 0.0;
        var totalLots = 0.0;
        for (var order : tracked) {
            var price = order.getAverageExecutedPrice();
            if (!price.isPositive()) {
                continue;
            }

            var lots = order.getExecutedLots();
            totalLots += lots.getRawValue();
            totalVolume += lots.getRawValue() * price.getRawValue();
        }
        return Price.of(market.getMarketSymbol(), totalVolume / totalLots);
    }

    /**
     * Cancels every open order when the open lots now push the wrong way or exceed what the new
     * target still needs. With start 0, executed 4 and open +6, a new target of 8 leaves 4 to do,
     * and 6 > 4 cancels all; a target of 12 leaves 8 and keeps them.
     */
    private void cancelUnwantedOrders(Lots newTargetPositionLots)
        throws CancelOrderException {
        var openOrderLots = getOpenOrderLots();
        // With no open lots nothing can be unwanted, so the direction checks are skipped.
        if (openOrderLots.isZero()) {
            return;
        }

        var expectedCurrentPositionLots = startingPositionLots.add(getExecutedLots());
        var newDiffLots = newTargetPositionLots.subtract(expectedCurrentPositionLots);
        var openOrderDir = openOrderLots.getTradingDirection();
        var newDiffDir = newDiffLots.getTradingDirection();

        log.info(
            "Open order lots {}, lots to execute for new target {}.",
            openOrderLots,
            newDiffLots);
        if (newDiffDir != openOrderDir || openOrderLots.abs().gt(newDiffLots.abs())) {
            cancelAllOrders();
        }
    }

    /**
     * Blends the reference price when the task grows in its own direction; a change the other way
     * keeps the old reference. The weights are the existing task size and the extra lots: 10 lots
     * at 100 plus 5 extra at a mid price of 106 give (106·5 + 100·10) / 15 = 102. Equity is kept,
     * and the mid price becomes the fair price.
     */
    private ExecutionReference calculateMergedReference(Lots newTargetPositionLots) {
        var extraDiffLots = newTargetPositionLots.subtract(targetPositionLots);
        var currentDiffLots = targetPositionLots.subtract(startingPositionLots);
        if (extraDiffLots.getTradingDirection() != currentDiffLots.getTradingDirection()) {
            return reference;
        }

        var extraAbsLots = extraDiffLots.abs();
        var currentAbsLots = currentDiffLots.abs();
        var currentPrice = market.getMidPrice();
        var weightedValue =
            (currentPrice.getRawValue() * extraAbsLots.getRawValue()
                + currentAbsLots.getRawValue() * reference.targetPrice().getRawValue())
                / (extraAbsLots.getRawValue() + currentAbsLots.getRawValue());
        return new ExecutionReference(
            reference.equity(),
            Price.of(market.getMarketSymbol(), weightedValue),
            currentPrice);
    }

    /**
     * Invalid lots mean cancel at once; a valid order survives only at the top of the book, and
     * each such survival adds one to waitCount.
     */
    private boolean shouldCancel(
        OrderSession order, Lots currentPositionLots, OrderBookStream stream) {
        if (!hasValidLots(order, currentPositionLots)) {
            return true;
        }

        if (isTopPrice(order, stream)) {
            waitCount.incrementAndGet();
            return false;
        }

        return true;
    }

    /**
     * Checks the order's full size against what remains, which is target minus current. Remaining
     * +3 rejects any sell and a buy of 5; remaining -3 rejects any buy and a sell of -5, since -5
     * < -3. When nothing remains, neither branch runs and every order passes.
     */
    private boolean hasValidLots(OrderSession order, Lots currentPositionLots) {
        var lots = order.getTotalLots();
        var diff = targetPositionLots.subtract(currentPositionLots);
        if (diff.isPositive()) {
            if (lots.isNegative()) {
                log.info("Found sell order [{}].", order.getOrderKey());
                return false;
            }
            if (lots.gt(diff)) {
                log.info("Found buy order [{}] with lots {} > diff {}.", order.getOrderKey(), lots, diff);
                return false;
            }
        } else if (diff.isNegative()) {
            if (order.getTotalLots().isPositive()) {
                log.info("Found buy order [{}]", order.getOrderKey());
                return false;
            }
            if (lots.lt(diff)) {
                log.info("Found sell order [{}] with lots {} < diff {}.", order.getOrderKey(), lots, diff);
                return false;
            }
        }
        return true;
    }

    /**
     * A buy must sit at or above the best bid and below the best ask; a sell must sit at or below
     * the best ask and above the best bid. With bid 99 and ask 101, a buy at 98 is outdated, a buy
     * at 101 is crossing, and a buy at 99 or 100 is kept. An order with zero lots passes both
     * checks.
     */
    private boolean isTopPrice(OrderSession order, OrderBookStream stream) {
        var lots = order.getTotalLots();
        var price = order.getPrice().toPrice();

        var snapshot = stream.getOrderBookSnapshot();
        var bid = bestOf(LONG, snapshot);
        var ask = bestOf(SHORT, snapshot);

        if (lots.isPositive()) {
            if (price.lt(of(order.getMarketSymbol(), bid.getPrice()))) {
                log.info(
                    "Found outdated order {} with price {} < top bid {}, executed {}/{}.",
                    order.getOrderKey(),
                    price,
                    bid.getPrice(),
                    order.getExecutedLots(),
                    order.getTotalLots());
                return false;
            }

            if (price.gte(of(order.getMarketSymbol(), ask.getPrice()))) {
                log.info(
                    "Found crossing order {} with price {} >= top ask {}, executed {}/{}.",
                    order.getOrderKey(),
                    price,
                    ask.getPrice(),
                    order.getExecutedLots(),
                    order.getTotalLots());
                return false;
            }
        }

        if (lots.isNegative()) {
            if (price.gt(of(order.getMarketSymbol(), ask.getPrice()))) {
                log.info(
                    "Found outdated order {} with price {} > top ask {}, executed {}/{}.",
                    order.getOrderKey(),
                    price,
                    ask.getPrice(),
                    order.getExecutedLots(),
                    order.getTotalLots());
                return false;
            }

            if (price.lte(of(order.getMarketSymbol(), bid.getPrice()))) {
                log.info(
                    "Found crossing order {} with price {} <= top bid {}, executed {}/{}.",
                    order.getOrderKey(),
                    price,
                    bid.getPrice(),
                    order.getExecutedLots(),
                    order.getTotalLots());
                return false;
            }
        }

        return true;
    }
}
