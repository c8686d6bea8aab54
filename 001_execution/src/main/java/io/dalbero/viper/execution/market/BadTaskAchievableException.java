/*
 * Thrown when a task's target value breaks its risk threshold. The message names the target case,
 * the value and the threshold, and the threshold may be null.
 */
package io.dalbero.viper.execution.market;

import io.dalbero.viper.execution.ExecutionTaskSpec;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class BadTaskAchievableException extends TaskRiskException {

  BadTaskAchievableException(ExecutionTaskSpec executionTaskSpec, Double value, @Nullable Double threshold) {
    super(executionTaskSpec, String.format("Task %s %f violates threshold %f", executionTaskSpec.getAchievableCase(), value, threshold));
  }
}
