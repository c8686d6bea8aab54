package io.dalbero.viper.execution.semaphore;

import javax.annotation.concurrent.ThreadSafe;

/**
 * An {@link ISemaphore} is capable of signaling whether work can proceed.
 */
@ThreadSafe
public interface ISemaphore {

    /**
     * Obtain a signal representing the status of work.
     *
     * @return a signal representing the status of work.
     */
    Signal getSignal();
}
