/*
 * Semaphore that never holds work back: each getSignal call returns a new GO signal with no
 * message.
 */
package io.dalbero.viper.execution.semaphore;

import javax.annotation.concurrent.Immutable;

/**
 * A singleton semaphore that always returns {@link SignalFlag#GO}.
 */
@Immutable
public final class AlwaysGo implements ISemaphore {

    public static AlwaysGo getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Signal getSignal() {
        return Signal.go();
    }

    private AlwaysGo() {
    }

    /**
     * Lazy holder: the JVM creates INSTANCE once, thread-safely, the first time getInstance is
     * called.
     */
    @Immutable
    private static final class Holder {

        private static final AlwaysGo INSTANCE = new AlwaysGo();
    }
}
