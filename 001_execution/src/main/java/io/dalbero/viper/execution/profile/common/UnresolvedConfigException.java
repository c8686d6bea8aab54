/*
 * Unchecked exception raised when a configuration key cannot be resolved. It can also name the
 * variable the key was to be resolved from, and it keeps both for callers beside a formatted
 * message.
 */
package io.dalbero.viper.execution.profile.common;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class UnresolvedConfigException extends RuntimeException {
  private final String key;
  private final String variable;

  public UnresolvedConfigException(String key) {
    this(String.format("Could not resolve %s", key), key, null);
  }

  public UnresolvedConfigException(String key, String variable) {
    this(String.format("Could not resolve %s from %s", key, variable), key, variable);
  }

  /**
   * Shared by both public constructors; variable is null when only a key was given.
   */
  private UnresolvedConfigException(
      String message, String key, @Nullable String variable) {
    super(message);
    this.key = key;
    this.variable = variable;
  }

  public String getKey() {
    return key;
  }

  @Nullable
  public String getVariable() {
    return variable;
  }
}
