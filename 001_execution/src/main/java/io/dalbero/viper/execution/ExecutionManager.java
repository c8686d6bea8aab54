/*
 * Runs per-account portfolio execution. `update` creates a PortfolioManager the first time an
 * account appears and passes it the account's task specs. `run` drives every known portfolio in
 * parallel, and `start` schedules it every ten seconds. Both paths lock the portfolio map, so an
 * update waits for a running pass to finish and a pass waits for an update.
 */
package io.dalbero.viper.execution;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.inject.Injector;

import io.dalbero.timbersaw.Logger;
import io.dalbero.timbersaw.Timbersaw;
import io.dalbero.viper.execution.portfolio.PortfolioManager;
import io.dalbero.viper.execution.portfolio.PortfolioManagerModule;
import io.dalbero.zeus.AccountId;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@ThreadSafe
final class ExecutionManager implements Runnable {

  private static final Logger log = Timbersaw.getLogger(ExecutionManager.class);

  private final Injector injector;
  private final ListeningScheduledExecutorService scheduler;

  private final AtomicBoolean started = new AtomicBoolean(false);
  private final Map<AccountId, PortfolioManager> portfolios = new HashMap<>();

  @Inject
  ExecutionManager(Injector injector, ListeningScheduledExecutorService scheduler) {
    this.injector = injector;
    this.scheduler = scheduler;
  }

  @Override
  public void run() {
    synchronized (portfolios) {
      try {
        // A failure in any portfolio ends this pass and is logged rather than thrown. A throw from
        // a scheduleAtFixedRate task would cancel every later run.
        portfolios.values().parallelStream().forEach(PortfolioManager::run);
      } catch (Throwable t) {
        log.error("Unexpected execution failure.", t);
      }
    }
  }

  void start() {
    // A second call throws, so at most one periodic schedule exists.
    if (started.getAndSet(true)) {
      throw new IllegalStateException();
    }
    scheduler.scheduleAtFixedRate(this::run, Duration.ZERO, Duration.ofSeconds(10));
  }

  void update(AccountId accountId, List<ExecutionTaskSpec> taskSpecs) {
    synchronized (portfolios) {
      // The manager is built only for an unseen account; later updates for the same account reuse
      // it.
      PortfolioManager portfolio = portfolios.computeIfAbsent(accountId, this::setup);
      portfolio.update(taskSpecs);
    }
  }

  /**
   * The child injector carries the account id, so each portfolio's graph is bound to its own
   * account.
   */
  private PortfolioManager setup(AccountId accountId) {
    log.info("Setting up PortfolioManager for {}.", accountId);
    return injector
        .createChildInjector(new PortfolioManagerModule().setAccountId(accountId))
        .getInstance(PortfolioManager.class);
  }
}
