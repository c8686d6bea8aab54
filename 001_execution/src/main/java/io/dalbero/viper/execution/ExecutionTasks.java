/*
 * Builds a one-line description of a task spec for logs. It joins the market symbol, the name of
 * the target case that is set, and that target's value with the shared joiner. For example, a
 * TARGET_AMOUNT of -2.5 gives the symbol, TARGET_AMOUNT and -2.5.
 */
package io.dalbero.viper.execution;

import io.dalbero.zeus.common.Stringify;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class ExecutionTasks {

  public static String toString(ExecutionTaskSpec taskSpec) {
    List<String> result = new ArrayList<>();
    result.add(taskSpec.getMarketSymbol());
    result.add(taskSpec.getAchievableCase().name());
    switch (taskSpec.getAchievableCase()) {
      case TARGET_AMOUNT:
        result.add(Double.toString(taskSpec.getTargetAmount()));
        break;
      case TARGET_COST_IN_MARGIN_ASSET:
        result.add(Double.toString(taskSpec.getTargetCostInMarginAsset()));
        break;
      case TARGET_COST_TO_WALLET_BALANCE_RATIO:
        result.add(Double.toString(taskSpec.getTargetCostToWalletBalanceRatio()));
        break;
      case TARGET_VALUE_IN_MARGIN_ASSET:
        result.add(Double.toString(taskSpec.getTargetValueInMarginAsset()));
        break;
      case TARGET_VALUE_TO_TOTAL_VALUE_RATIO:
        result.add(Double.toString(taskSpec.getTargetValueToTotalValueRatio()));
        break;
      // An unset or unlisted case adds no value, so only the symbol and case name are joined.
      default:
        // Do nothing.
    }
    return Stringify.joiner().join(result);
  }

  private ExecutionTasks() {}
}
