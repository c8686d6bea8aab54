/*
 * Rejects a task whose target exceeds the limit that the current risk profile sets for this
 * market. `check` picks the rule matching the spec's target case and throws
 * BadTaskAchievableException when the target breaks it. An unset case throws
 * IllegalArgumentException. The profile is fetched on every call, so a profile change applies to
 * the next task checked.
 */
package io.dalbero.viper.execution.market;

import io.dalbero.timbersaw.Logger;
import io.dalbero.timbersaw.LoggingContext;
import io.dalbero.viper.execution.ExecutionTaskSpec;
import io.dalbero.viper.execution.ExecutionTasks;
import io.dalbero.viper.execution.portfolio.ProfileResolver;
import io.dalbero.viper.execution.profile.risk.RiskProfile;
import io.dalbero.viper.execution.profile.risk.RiskRules;
import io.dalbero.zeus.client.session.exchange.MarketSession;

import javax.annotation.concurrent.Immutable;
import javax.inject.Inject;

@MarketScoped
@Immutable
final class TaskRiskChecker {

  private final MarketSession market;
  private final ProfileResolver profiles;

  private final Logger log;

  @Inject
  TaskRiskChecker(
      MarketSession market,
      ProfileResolver profiles,
      @MarketScoped.Log LoggingContext loggingContext) {
    this.market = market;
    this.profiles = profiles;
    this.log = loggingContext.forClass(TaskRiskChecker.class);
  }

  void check(ExecutionTaskSpec spec) throws TaskRiskException {
    RiskProfile profile = profiles.getRiskProfile();
    // Rules are looked up by this market's symbol, so each market can carry its own task limits.
    RiskRules.Task rules = profile.getRules(market.getSymbol()).getTask();

    log.info(
        "Checking task {} against risk profile {}.",
        ExecutionTasks.toString(spec),
        profile.getProfileId());

    switch (spec.getAchievableCase()) {
      case TARGET_AMOUNT:
        checkMaxAmount(spec, rules);
        break;
      case TARGET_COST_IN_MARGIN_ASSET:
        checkMaxCostInMarginAsset(spec, rules);
        break;
      case TARGET_COST_TO_WALLET_BALANCE_RATIO:
        checkMaxCostToWalletBalanceRatio(spec, rules);
        break;
      case TARGET_VALUE_IN_MARGIN_ASSET:
        checkMaxValueInMarginAsset(spec, rules);
        break;
      case TARGET_VALUE_TO_TOTAL_VALUE_RATIO:
        checkMaxValueToTotalValueRatio(spec, rules);
        break;
      default:
        throw new IllegalArgumentException(spec.getAchievableCase().name());
    }
  }

  // A missing or negative threshold rejects the task.
  private void checkMaxAmount(ExecutionTaskSpec spec, RiskRules.Task rules)
      throws BadTaskAchievableException {
    Double maxAmount = rules.getMaxAmount();
    // The absolute target is compared, so long and short targets share one limit. With a limit of
    // 5, a target of -4 passes, and a target of exactly 5 also passes. A target of -6 throws with
    // value -6 and threshold 5. A limit of 0 admits only a zero target.
    if (maxAmount != null && !(maxAmount < 0) && !(Math.abs(spec.getTargetAmount()) > maxAmount)) {
      return;
    }
    // The exception carries the signed target, not its absolute value.
    throw new BadTaskAchievableException(spec, spec.getTargetAmount(), maxAmount);
  }

  private void checkMaxCostInMarginAsset(ExecutionTaskSpec spec, RiskRules.Task rules)
      throws BadTaskAchievableException {
    Double maxCostInMarginAsset = rules.getMaxCostInMarginAsset();
    // Same rule as the amount check, applied to the target cost in the margin asset.
    if (maxCostInMarginAsset != null
        && !(maxCostInMarginAsset < 0)
        && !(Math.abs(spec.getTargetCostInMarginAsset()) > maxCostInMarginAsset)) {
      return;
    }
    throw new BadTaskAchievableException(spec, spec.getTargetCostInMarginAsset(), maxCostInMarginAsset);
  }

  private void checkMaxCostToWalletBalanceRatio(ExecutionTaskSpec spec, RiskRules.Task rules)
      throws BadTaskAchievableException {
    Double maxCostToWalletBalanceRatio = rules.getMaxCostToWalletBalanceRatio();
    // Same rule, applied to the ratio of target cost to wallet balance.
    if (maxCostToWalletBalanceRatio != null
        && !(maxCostToWalletBalanceRatio < 0)
        && !(Math.abs(spec.getTargetCostToWalletBalanceRatio()) > maxCostToWalletBalanceRatio)) {
      return;
    }
    throw new BadTaskAchievableException(spec, spec.getTargetCostToWalletBalanceRatio(), maxCostToWalletBalanceRatio);
  }

  private void checkMaxValueInMarginAsset(ExecutionTaskSpec spec, RiskRules.Task rules)
      throws BadTaskAchievableException {
    Double maxValueInMarginAsset = rules.getMaxValueInMarginAsset();
    // Same rule, applied to the target value in the margin asset.
    if (maxValueInMarginAsset != null
        && !(maxValueInMarginAsset < 0)
        && !(Math.abs(spec.getTargetValueInMarginAsset()) > maxValueInMarginAsset)) {
      return;
    }
    throw new BadTaskAchievableException(spec, spec.getTargetValueInMarginAsset(), maxValueInMarginAsset);
  }

  private void checkMaxValueToTotalValueRatio(ExecutionTaskSpec spec, RiskRules.Task rules)
      throws BadTaskAchievableException {
    Double maxValueToTotalValueRatio = rules.getMaxValueToTotalValueRatio();
    // Same rule, applied to the ratio of target value to total value.
    if (maxValueToTotalValueRatio != null
        && !(maxValueToTotalValueRatio < 0)
        && !(Math.abs(spec.getTargetValueToTotalValueRatio()) > maxValueToTotalValueRatio)) {
      return;
    }
    throw new BadTaskAchievableException(spec, spec.getTargetValueToTotalValueRatio(), maxValueToTotalValueRatio);
  }
}
