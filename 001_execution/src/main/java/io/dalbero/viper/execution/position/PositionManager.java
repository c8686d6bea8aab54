/*
 * Drives one market position toward a target size by placing, watching and replacing orders.
 * update stores the latest signal and, like every order update, calls trigger; submitForRun lets
 * one run be queued or executing at a time through the running flag. Each run syncs leverage,
 * turns any pending signal into a merged or new task, cancels outdated orders and places new ones
 * until one is active, then schedules another pass after ORDER_MAX_LIFE. The fields marked
 * thread-unsafe are written only from run, while hand-off between threads goes through the atomic
 * fields.
 */
package io.dalbero.viper.execution.position;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import io.dalbero.viper.execution.experiment.Universe;
import io.dalbero.viper.execution.trigger.TriggerSignal;
import io.dalbero.viper.execution.utils.LoggingContext;
import io.dalbero.zeus.client.context.market.price.Price;
import io.dalbero.zeus.client.context.market.price.RoundedPrice;
import io.dalbero.zeus.client.context.market.quantity.Lots;
import io.dalbero.zeus.client.errors.GatewayUnavailableException;
import io.dalbero.zeus.client.realtime.StaleRecoverException;
import io.dalbero.zeus.client.session.account.CancelOrderException;
import io.dalbero.zeus.client.session.account.OrderSession;
import io.dalbero.zeus.client.session.account.OrderSessionManager;
import io.dalbero.zeus.client.session.account.PlaceOrderException;
import io.dalbero.zeus.client.session.account.PositionStream;
import io.dalbero.zeus.client.session.exchange.MarketSession;
import io.dalbero.zeus.client.session.exchange.OrderBookStream;
import io.dalbero.zeus.common.Instants;
import io.dalbero.zeus.common.OrderBookSnapshot;
import io.dalbero.zeus.common.Orders;
import io.dalbero.zeus.exchange.PlaceOrderActionError;
import io.dalbero.zeus.exchange.PlaceOrderInstruction;
import io.github.resilience4j.core.IntervalFunction;
import io.github.resilience4j.retry.Retry;
import io.github.resilience4j.retry.RetryConfig;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

@PositionScoped
@ThreadSafe
public final class PositionManager {

    private static final Logger log = LoggerFactory.getLogger(PositionManager.class);

    /**
     * Retries only on PositionRangeException, for 5 attempts in total, with waits of 2 s, 4 s, 8 s
     * and 16 s between them: about 30 s before the last failure is rethrown.
     */
    private static final RetryConfig POSITION_CONFIRM_RETRY =
            RetryConfig.custom()
                    .retryExceptions(PositionRangeException.class)
                    .maxAttempts(5)
                    .intervalFunction(IntervalFunction.ofExponentialBackoff(2_000, 2))
                    .build();
    /**
     * Delay before the follow-up pass that run schedules while an order is still active, so
     * outdated orders get cancelled and replaced.
     */
    private static final Duration ORDER_MAX_LIFE = Duration.ofSeconds(10);
    /**
     * A snapshot whose client timestamp is older than this, against the clock, is marked stale and
     * fetched again.
     */
    private static final Duration MAX_STALE_PERIOD = Duration.ofMinutes(1);
    /**
     * Rejections counted within one placeNewOrders call before the order book stream is marked
     * stale and the count starts again from zero.
     */
    private static final int MAX_CROSSING_COUNT = 5;

    /**
     * For unavailable-service and stale-data errors, reaching the limit only raises the log level;
     * the task is not completed.
     */
    private static final int MAX_SERVICE_UNAVAILABLE_COUNT = 10;
    /**
     * Invalid price or size errors below this count re-sync the market and retry, and the limit-th
     * one ends the task.
     */
    private static final int MAX_ORDER_SPEC_ERROR_COUNT = 5;
    private static final int MAX_DATA_STALE_ERROR_COUNT = 5;
    /**
     * Any other error ends the task as failed at this count.
     */
    private static final int MAX_INTERNAL_ERROR_COUNT = 5;

    // Dependencies

    private final LeverageManager leverageManager;
    private final MarketSession market;
    private final EquityProvider equityProvider;
    private final OrderSessionManager orders;
    private final PositionStream position;

    private final OrderPriceCalculator orderPriceCalculator;
    private final OrderSizeDetailsGenerator orderSizeDetailsGenerator;
    private final TargetPositionLotsCalculator targetPositionLotsCalculator;
    private final OrderRiskChecker orderRiskChecker;

    private final Universe universe;
    private final LoggingContext context;
    private final Clock clock;

    // Thread-unsafe state

    private ExecutionId executionId;
    private ExecutionStats stats;

    /**
     * Failure counters are reset only when a new task starts, not after a successful pass.
     */
    private int serviceUnavailableCount;
    private int orderSpecErrorCount;
    private int dataStaleErrorCount;
    private int internalErrorCount;

    // Thread-safe state

    private final AtomicReference<TriggerSignal> nextSignal = new AtomicReference<>(null);

    /**
     * True from the moment a run is submitted until run's finally block, so concurrent submit
     * requests collapse into one.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Starts true, so no orders are placed until a signal starts a task.
     */
    private final AtomicBoolean completed = new AtomicBoolean(true);
    /**
     * The pending follow-up pass; updates are also synchronized because updateAndGet may reapply
     * its function under contention, which would cancel or schedule more than once.
     */
    private final AtomicReference<ScheduledFuture<?>> delayed = new AtomicReference<>(null);

    // Dynamic dependencies

    private final ListeningExecutorService executor;
    private final ListeningScheduledExecutorService scheduler;

    @Inject
    PositionManager(
            LeverageManager leverageManager,
            MarketSession market,
            EquityProvider equityProvider,
            OrderSessionManager orders,
            PositionStream position,
            OrderPriceCalculator orderPriceCalculator,
            OrderSizeDetailsGenerator orderSizeDetailsGenerator,
            TargetPositionLotsCalculator targetPositionLotsCalculator,
            OrderRiskChecker orderRiskChecker,
            Universe universe,
            @PositionScoped.Log LoggingContext context,
            Clock clock,
            ListeningExecutorService executor,
            ListeningScheduledExecutorService scheduler) {
        this.leverageManager = leverageManager;
        this.market = market;
        this.equityProvider = equityProvider;
        this.orders = orders;
        this.position = position;
        this.orderPriceCalculator = orderPriceCalculator;
        this.orderSizeDetailsGenerator = orderSizeDetailsGenerator;
        this.targetPositionLotsCalculator = targetPositionLotsCalculator;
        this.orderRiskChecker = orderRiskChecker;
        this.universe = universe;
        this.context = context;
        this.clock = clock;
        this.executor = executor;
        this.scheduler = scheduler;
    }

    /**
     * True only when no signal waits to be applied and no task is in progress.
     */
    public boolean isCompleted() {
        return nextSignal.get() == null && completed.get();
    }

    /**
     * Skips a zero-valued signal when the current task both started and targeted zero lots; before
     * any task exists (stats null) even a zero signal is processed.
     */
    public void update(TriggerSignal marketSignal) {
        if (marketSignal.value() == 0
                && stats != null
                && stats.getStartingPositionLots().isZero()
                && stats.getTargetPositionLots().isZero()) {
            log.info("No action needed for {}.", marketSignal.triggerKey());
            return;
        }
        // Overwrites any signal not yet taken by run, so only the latest pending one is applied.
        nextSignal.set(marketSignal);
        trigger();
    }

    /**
     * Listener for an active order's changes: records possible crossings, then asks for an
     * immediate pass.
     */
    private void onOrderUpdate(OrderSession order) {
        log.info(
                "Order {} updated: {}, {}/{}.",
                order.getOrderKey(),
                order.getStatus(),
                order.getExecutedLots(),
                order.getTotalLots());
        stats.checkCrossing(order);
        trigger();
    }

    private void trigger() {
        // cancel(false) does not interrupt a pass already executing; it only drops the pending
        // delayed one.
        synchronized (delayed) {
            delayed.updateAndGet(
                    old -> {
                        if (old != null) {
                            old.cancel(false);
                        }
                        return null;
                    });
        }
        submitForRun();
    }

    private void schedule() {
        synchronized (delayed) {
            delayed.updateAndGet(
                    old -> {
                        if (old != null) {
                            old.cancel(false);
                        }
                        // Replaces any earlier delayed pass, so at most one follow-up is pending.
                        return scheduler.schedule(this::submitForRun, ORDER_MAX_LIFE);
                    });
        }
    }

    private void submitForRun() {
        // A request made while a run is queued or executing is dropped, not queued; state set
        // meanwhile is seen only by a later pass.
        if (running.getAndSet(true)) {
            return;
        }
        executor.submit(this::run);
    }

    private void run() {
        try {
            setMdc();
            // Leverage is synced before the signal is applied and any order is sized.
            leverageManager.sync();
            applyNewTaskIfAny();
            boolean active = cancelAndPlaceOrders();
            // active means an order is still working, so a follow-up pass is needed to review it.
            if (active) {
                schedule();
            }
        } catch (GatewayUnavailableException e) {
            // Returning without schedule() leaves the next attempt to a later trigger.
            if (++serviceUnavailableCount >= MAX_SERVICE_UNAVAILABLE_COUNT) {
                log.error("Service has been unavailable for the last {} attempts.", serviceUnavailableCount, e);
                return;
            }
            log.warn("Service unavailable.", e);
        } catch (PlaceOrderException e) {
            // Invalid price or size: attempts 1 to 4 re-sync market info and return; the fifth, or
            // any other placement error, cancels all orders and closes the task as not achieved.
            if (e.getError() == PlaceOrderActionError.INVALID_PRICE
                    || e.getError() == PlaceOrderActionError.INVALID_SIZE) {
                if (++orderSpecErrorCount < MAX_ORDER_SPEC_ERROR_COUNT) {
                    // Re-sync market info before the next attempt
                    market.sync();
                    return;
                }
            }
            // Orders are cancelled before setCompleted, whose checks expect no active orders.
            stats.cancelAllOrders();
            setCompleted(false);
            log.error("Failed to place new orders.", e);
        } catch (StaleRecoverException e) {
            if (++dataStaleErrorCount >= MAX_DATA_STALE_ERROR_COUNT) {
                log.error("Data has been stale for the last {} attempts.", dataStaleErrorCount, e);
                return;
            }
            log.warn("Data is stale.", e);
        } catch (Throwable t) {
            if (++internalErrorCount >= MAX_INTERNAL_ERROR_COUNT) {
                stats.cancelAllOrders();
                setCompleted(false);
                log.error("Task terminated after {} failed attempts.", internalErrorCount, t);
            } else {
                log.error("Encountered unknown error.", t);
            }
        } finally {
            // MDC is cleared because executor threads are reused; clearing running lets the next
            // submitForRun go through.
            MDC.clear();
            running.set(false);
        }
    }

    /**
     * Returns false when no task is in progress or the task finishes during the pass, and true
     * when an order is left active.
     */
    private boolean cancelAndPlaceOrders() throws CancelOrderException, PlaceOrderException {
        if (completed.get()) {
            return false;
        }

        // One stream serves the whole pass; placeNewOrders marks it stale to force a fresher
        // snapshot.
        OrderBookStream stream = market.newOrderBookStream();

        // Outdated orders are judged against the current position lots and the order book before
        // new ones are placed.
        stats.cancelOutdatedOrders(position.getLots(), stream);
        while (!stats.hasActiveOrder()) {
            placeNewOrders(stream);
            if (completed.get()) {
                return false; // stop condition inside loop
            }
        }
        return true;
    }

    /**
     * Takes and clears the pending signal, then either merges it into the running task or closes
     * that task and starts a new one.
     */
    private void applyNewTaskIfAny() throws CancelOrderException {
        TriggerSignal signal = nextSignal.getAndSet(null);
        if (signal == null) {
            return;
        }

        if (mergeWithCurrent(signal)) {
            return;
        }

        // Closes the running task as not achieved before replacing it; this does nothing when no
        // task is in progress.
        setCompleted(false);

        // A fresh execution id, pushed into the MDC so the logs that follow carry the new
        // trace_id.
        executionId = ExecutionId.generate();
        setMdc();

        log.info("Starting new target position: {}.", signal);

        universe.reset(executionId);
        startNewTask(signal);
    }

    /**
     * Returns false when no task is in progress, so the caller starts a new one. The new target is
     * computed against the current task's original reference; an unchanged target counts as
     * merged, otherwise stats.merge decides.
     */
    private boolean mergeWithCurrent(TriggerSignal signal) throws CancelOrderException {
        if (completed.get()) {
            return false;
        }

        log.info("Trying to merge target position {}.", signal);

        Lots newTargetPositionLots = targetPositionLotsCalculator.calculate(signal, stats.getReference());
        if (newTargetPositionLots.eq(stats.getTargetPositionLots())) {
            log.info("Target position not changed. Target lots {}.", newTargetPositionLots);
            return true;
        }

        return stats.merge(newTargetPositionLots);
    }

    /**
     * Builds the task's reference from current equity and the mid price, which fills both price
     * arguments. With zero total equity the stats are still replaced but the task is marked
     * completed, so no order is placed.
     */
    private void startNewTask(TriggerSignal signal) {
        Price midPrice = market.getMidPrice();

        Instant startingTimestamp = clock.instant();
        ExecutionReference reference = new ExecutionReference(equityProvider.getEquity(), midPrice, midPrice);
        Lots startingPositionLots = position.getLots();
        Lots targetPositionLots = targetPositionLotsCalculator.calculate(signal, reference);
        stats = new ExecutionStats(
                startingTimestamp,
                reference,
                startingPositionLots,
                targetPositionLots,
                market,
                context);

        serviceUnavailableCount = 0;
        orderSpecErrorCount = 0;
        dataStaleErrorCount = 0;
        internalErrorCount = 0;

        if (reference.equity().totalEquity().isZero()) {
            completed.set(true);
            log.warn("Account has no equity.");
        } else {
            completed.set(false);
            log.info("Task started. Starting lots {}, target lots {}, total equity {}, reference price {}.",
                    startingPositionLots,
                    targetPositionLots,
                    reference.equity(),
                    reference.targetPrice());
        }
    }

    /**
     * Idempotent through the completed guard. When stats report nonzero executed lots, leftover
     * orders are cancelled and the position is checked against the expected range; with zero
     * executed lots both checks are skipped.
     */
    private void setCompleted(boolean goalAchieved) {
        if (completed.get()) {
            return; // safeguard
        }

        Lots executed = stats.complete(goalAchieved, clock.instant());
        if (!executed.isZero()) {
            assertNoActiveOrder();
            assertPositionSize(executed);
        }

        completed.set(true);
    }

    private void assertNoActiveOrder() {
        log.info("Checking active orders. Expecting no active orders.");
        // The active orders are copied into an immutable list before any is cancelled.
        Collection<OrderSession> activeOrders = orders.getActiveOrders(true)
                .values()
                .stream()
                .collect(ImmutableList.toImmutableList());
        if (activeOrders.isEmpty()) {
            return;
        }
        for (OrderSession order : activeOrders) {
            log.error("Cancelling unexpected active order: {}.", order.getOrderKey());
            order.cancel();
        }
    }

    /**
     * Expects the position between starting plus executed lots and the target, in either order.
     * Example: start 2, executed 3, target 6 gives [5, 6]; a reading of 5 or 6 passes, 4 fails
     * every retry and is only logged.
     */
    private void assertPositionSize(Lots executedLots) {
        Lots startingPositionLots = stats.getStartingPositionLots();
        Lots targetPositionLots = stats.getTargetPositionLots();
        Range<Lots> range = sortedRange(startingPositionLots.add(executedLots), targetPositionLots);
        try {
            Retry.of("confirm_position_size", POSITION_CONFIRM_RETRY).executeRunnable(() -> checkPosition(range));
        } catch (PositionRangeException e) {
            log.error(
                    "Previous position lots {}, total executed order lots {},"
                            + " target position lots is {}, actual position lots is {}.",
                    startingPositionLots,
                    executedLots,
                    targetPositionLots,
                    e.getPositionLots());
        }
    }

    private void checkPosition(Range<Lots> range) throws PositionRangeException {
        Lots currentPositionLots = position.getLots();
        log.info("Checking position lots {} against range {}.", currentPositionLots, range);
        if (!range.contains(currentPositionLots)) {
            // The position stream is marked stale before throwing, so the next retry reads fresh
            // data.
            position.setStale();
            throw new PositionRangeException(currentPositionLots, range);
        }
        log.info("Position lots {} is in acceptable range.", currentPositionLots);
    }

    /**
     * Loops until an order is active or the generator has no more orders. A stale snapshot or too
     * many rejections marks the stream stale and loops again. A submitted order that is neither
     * rejected nor active also loops, asking the generator for the next order size.
     */
    private void placeNewOrders(OrderBookStream stream) throws PlaceOrderException {
        int cross = 0;
        while (true) {
            OrderSizeDetails details = orderSizeDetailsGenerator.generate(stats);
            if (details == null) {
                log.info("No more new order for this task.");
                // No further order size means the target is reached, so the task closes as
                // achieved.
                setCompleted(true);
                return;
            }

            OrderBookSnapshot snapshot = stream.getOrderBookSnapshot();
            Instant timestamp = Instants.fromProto(snapshot.getMetadata().getClientTimestamp());
            Duration age = Duration.between(timestamp, clock.instant());
            if (age.compareTo(MAX_STALE_PERIOD) > 0) {
                log.warn("OrderBookSnapshot too old: {}.", age);
                stream.setStale();
                continue;
            }
            if (cross >= MAX_CROSSING_COUNT) {
                log.warn("Too many crossings: {}. OrderBookSnapshot age: {}.", cross, age);
                stream.setStale();
                cross = 0;
                continue;
            }

            RoundedPrice price = orderPriceCalculator.calculateNewOrderPrice(details, snapshot, stats.getReference());
            PlaceOrderInstruction instruction = details.toInstruction(price);
            // Risk check runs on the final instruction, after the price has been rounded, and
            // before submission.
            orderRiskChecker.check(instruction, stats.getReference());

            log.info("Submitting order {}.", Orders.toString(instruction));
            OrderSession order = orders.submit(instruction);
            // Every submitted order is tracked, rejected ones included.
            stats.track(order);

            if (order.isRejected()) {
                cross += 1;
                log.info("Failed to place order due to crossing: {}.", cross);
                continue;
            }

            if (order.isActive()) {
                // The listener brings later fills or closure back into trigger.
                order.addListener(new OrderCloseListener(this::onOrderUpdate));
                return;
            }
        }
    }

    private void setMdc() {
        // Logging tags come from the position's context, plus trace_id once an execution exists.
        MDC.setContextMap(context.getTags());
        if (executionId != null) {
            MDC.put("trace_id", executionId.getStringValue());
        }
    }

    /**
     * Range.closed needs lower ≤ upper, so the endpoints are ordered first; equal values give a
     * single-point range.
     */
    private static Range<Lots> sortedRange(Lots startingPositionLots, Lots targetPositionLots) {
        if (targetPositionLots.gte(startingPositionLots)) {
            return Range.closed(startingPositionLots, targetPositionLots);
        }
        return Range.closed(targetPositionLots, startingPositionLots);
    }
}
