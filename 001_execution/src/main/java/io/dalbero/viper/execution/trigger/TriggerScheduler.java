/*
 * Runs a once-a-minute task aligned to the wall-clock minute. On each tick it creates or reuses a
 * PortfolioManager for every subscribed account and submits that account's schedule call to the
 * executor. Each manager comes from a child injector made for its account and is kept in a map for
 * later ticks. start must be called to begin the ticks.
 */
package io.dalbero.viper.execution.trigger;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.inject.Injector;

import io.dalbero.viper.execution.portfolio.PortfolioManager;
import io.dalbero.viper.execution.portfolio.PortfolioManagerModule;
import io.dalbero.viper.execution.profile.subscription.SubscriptionStore;
import io.dalbero.zeus.AccountId;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@ThreadSafe
public final class TriggerScheduler {

    private static final Logger log = LoggerFactory.getLogger(TriggerScheduler.class);

    /**
     * Both the delay before the first tick and the period between ticks come from this.
     */
    private static final Duration MINUTE = Duration.ofMinutes(1);

    private final SubscriptionStore subscriptions;
    private final ListeningExecutorService executor;
    private final ListeningScheduledExecutorService scheduler;
    private final Clock clock;

    private final Injector injector;

    private final Map<AccountId, PortfolioManager> portfolios = new HashMap<>();

    @Inject
    TriggerScheduler(
            SubscriptionStore subscriptions,
            ListeningExecutorService executor,
            ListeningScheduledExecutorService scheduler,
            Clock clock,
            Injector injector
    ) {
        this.subscriptions = subscriptions;
        this.executor = executor;
        this.scheduler = scheduler;
        this.clock = clock;
        this.injector = injector;
    }

    /**
     * Computes the delay up to the next full minute from the injected clock, then repeats every
     * minute.
     */
    public void start() {
        Instant now = clock.instant();
        // Example: at 10:15:30.2 this gives 10:15:00, which is before now, so the target becomes
        // 10:16:00 and the delay is 29.8 seconds. Exactly at 10:15:00 the delay is zero.
        Instant nextMinute = now.truncatedTo(ChronoUnit.MINUTES);
        if (nextMinute.isBefore(now)) {
            nextMinute = nextMinute.plus(MINUTE);
        }
        Duration delay = Duration.between(now, nextMinute);
        scheduler.scheduleAtFixedRate(this::onSchedule, delay, MINUTE);
    }

    /**
     * Synchronized because the portfolio map is a plain HashMap that each tick reads and fills.
     */
    private synchronized void onSchedule() {
        // Takes the account set from the subscription store's current map on every tick, so new
        // subscribers are picked up on the next minute.
        Set<AccountId> accountIds = subscriptions.getMap().keySet();
        log.info("Scheduling trigger for {} accounts.", accountIds.size());
        for (AccountId accountId : accountIds) {
            try {
                // A failed setup stores no entry, so the error is logged here and the account is
                // tried again on the next tick. One failure does not stop the other accounts.
                PortfolioManager portfolio = portfolios.computeIfAbsent(accountId, this::setup);
                // The schedule call runs on the executor, so ticks do not wait for portfolio work.
                executor.submit(portfolio::schedule);
            } catch (Throwable t) {
                log.error("Failed to set up {}.", accountId, t);
            }
        }
    }

    /**
     * Makes a child injector bound to this account and takes its PortfolioManager.
     */
    private PortfolioManager setup(AccountId accountId) {
        return injector.createChildInjector(new PortfolioManagerModule().setAccountId(accountId))
                .getInstance(PortfolioManager.class);
    }
}
