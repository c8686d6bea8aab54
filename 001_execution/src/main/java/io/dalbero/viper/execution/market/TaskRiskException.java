/*
 * Unchecked base for task risk rejections. It keeps the rejected spec so a caller catching it can
 * tell which task failed.
 */
package io.dalbero.viper.execution.market;

import io.dalbero.viper.execution.ExecutionTaskSpec;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public abstract class TaskRiskException extends RuntimeException {

  /**
   * Set once in the constructor and exposed through the final getter, so subclasses cannot swap
   * it.
   */
  private final ExecutionTaskSpec executionTaskSpec;

  TaskRiskException(ExecutionTaskSpec executionTaskSpec, String message) {
    super(message);
    this.executionTaskSpec = executionTaskSpec;
  }

  public final ExecutionTaskSpec getExecutionTaskSpec() {
    return executionTaskSpec;
  }
}
