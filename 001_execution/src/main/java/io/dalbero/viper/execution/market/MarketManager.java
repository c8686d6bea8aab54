/*
 * Routes a market's tasks to one PositionManager per position side. `update` risk-checks a task,
 * syncs leverage, then picks sides by position mode. One-way mode uses a single default side.
 * Hedge mode uses long and short sides, and the side moving with the task waits for the other to
 * complete. `run` drives each unfinished manager in parallel. `isCompleted` holds when every
 * manager is completed, which includes having none yet. All of these share the position map's
 * lock.
 */
package io.dalbero.viper.execution.market;

import com.google.inject.Injector;

import io.dalbero.timbersaw.Logger;
import io.dalbero.timbersaw.LoggingContext;
import io.dalbero.viper.execution.ExecutionTaskSpec;
import io.dalbero.viper.execution.ExecutionTasks;
import io.dalbero.viper.execution.position.PositionManager;
import io.dalbero.viper.execution.position.PositionManagerModule;
import io.dalbero.viper.execution.semaphore.AlwaysGo;
import io.dalbero.viper.execution.semaphore.Condition;
import io.dalbero.zeus.common.LeverageConfig;
import io.dalbero.zeus.common.PositionMode;
import io.dalbero.zeus.common.PositionSide;
import io.dalbero.zeus.common.TradingDirection;
import io.dalbero.zeus.common.TradingDirections;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

@MarketScoped
@ThreadSafe
public final class MarketManager implements Runnable {

  private final LeverageManager leverageManager;
  private final TaskRiskChecker taskRiskChecker;
  private final Injector injector;
  private final Logger log;

  private final Map<PositionSide, PositionManager> positions = new HashMap<>();

  @Inject
  MarketManager(
      LeverageManager leverageManager,
      TaskRiskChecker taskRiskChecker,
      Injector injector,
      @MarketScoped.Log LoggingContext loggingContext) {
    this.leverageManager = leverageManager;
    this.taskRiskChecker = taskRiskChecker;
    this.injector = injector;
    this.log = loggingContext.forClass(MarketManager.class);
  }

  public boolean isCompleted() {
    synchronized (positions) {
      return positions.values().stream().allMatch(PositionManager::isCompleted);
    }
  }

  public void update(ExecutionTaskSpec taskSpec) {
    // The check runs before the lock and before any state change, so a rejected task leaves every
    // manager as it was.
    taskRiskChecker.check(taskSpec);

    synchronized (positions) {
      log.info("Updating task {}.", ExecutionTasks.toString(taskSpec));

      // Leverage is synced on each update, so the mode used here matches the current profile and
      // decides which sides exist.
      LeverageConfig leverageConfig = leverageManager.sync();
      PositionMode mode = leverageConfig.getMode();
      switch (mode) {
        case ONE_WAY_MODE:
          setupForOneWayMode(taskSpec);
          break;
        case HEDGE_MODE:
          setupForHedgeMode(taskSpec);
          break;
        default:
          throw new IllegalArgumentException(mode.name());
      }
    }
  }

  @Override
  public void run() {
    synchronized (positions) {
      try {
        // Completed managers are filtered out before the parallel step. Any throw ends the pass
        // and is logged.
        positions.values().stream()
            .filter(position -> !position.isCompleted())
            .parallel()
            .forEach(PositionManager::run);
      } catch (Throwable t) {
        log.error("Unexpected portfolio execution failure.", t);
      }
    }
  }

  private void setupForOneWayMode(ExecutionTaskSpec taskSpec) {
    // One-way mode keeps one DEFAULT side with no ordering condition.
    PositionManager manager = positions.computeIfAbsent(PositionSide.DEFAULT, this::setup);
    manager.update(taskSpec, AlwaysGo.getInstance());
  }

  private void setupForHedgeMode(ExecutionTaskSpec taskSpec) {
    // Both sides are created in hedge mode even when only one will trade, since each gates the
    // other.
    PositionManager longManager = positions.computeIfAbsent(PositionSide.LONG_ONLY, this::setup);
    PositionManager shortManager = positions.computeIfAbsent(PositionSide.SHORT_ONLY, this::setup);

    TradingDirection direction = getDirection(taskSpec);
    // For SHORT, the long manager proceeds at once and the short manager waits until the long one
    // reports completed. Any other direction, including one from a zero target, mirrors this with
    // short first.
    if (direction == TradingDirection.SHORT) {
      // We close long first.
      longManager.update(taskSpec, AlwaysGo.getInstance());
      shortManager.update(taskSpec, Condition.when(longManager, PositionManager::isCompleted));
    } else {
      // We close short first.
      shortManager.update(taskSpec, AlwaysGo.getInstance());
      longManager.update(taskSpec, Condition.when(shortManager, PositionManager::isCompleted));
    }
  }

  /**
   * The child injector binds the side, so each PositionManager works on its own side of this
   * market.
   */
  private PositionManager setup(PositionSide positionSide) {
    log.info("Setting up PositionManager for {}.", positionSide);
    return injector
        .createChildInjector(new PositionManagerModule().setPositionSide(positionSide))
        .getInstance(PositionManager.class);
  }

  /**
   * Direction comes only from the sign of whichever target is set. For example, a cost of -200
   * gives signum -1.0, and zero gives 0.0. An unset case throws.
   */
  private static TradingDirection getDirection(ExecutionTaskSpec taskSpec) {
    double signum;
    switch (taskSpec.getAchievableCase()) {
      case TARGET_AMOUNT:
        signum = Math.signum(taskSpec.getTargetAmount());
        break;
      case TARGET_COST_IN_MARGIN_ASSET:
        signum = Math.signum(taskSpec.getTargetCostInMarginAsset());
        break;
      case TARGET_COST_TO_WALLET_BALANCE_RATIO:
        signum = Math.signum(taskSpec.getTargetCostToWalletBalanceRatio());
        break;
      case TARGET_VALUE_IN_MARGIN_ASSET:
        signum = Math.signum(taskSpec.getTargetValueInMarginAsset());
        break;
      case TARGET_VALUE_TO_TOTAL_VALUE_RATIO:
        signum = Math.signum(taskSpec.getTargetValueToTotalValueRatio());
        break;
      default:
        throw new IllegalArgumentException(taskSpec.getAchievableCase().name());
    }
    return TradingDirections.fromSignum(signum);
  }
}
