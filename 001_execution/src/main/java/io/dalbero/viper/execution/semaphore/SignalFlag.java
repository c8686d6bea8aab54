/*
 * The two states a Signal carries: WAIT holds work back, GO lets it proceed.
 */
package io.dalbero.viper.execution.semaphore;

import javax.annotation.concurrent.Immutable;

@Immutable
public enum SignalFlag {
    WAIT,
    GO
}
