/*
 * Immutable outcome of a semaphore check: a flag plus an optional message. go() never carries a
 * message; wait() carries whatever reason it is given, even null.
 */
package io.dalbero.viper.execution.semaphore;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class Signal {

    private final SignalFlag flag;
    private final String message;

    public static Signal go() {
        return new Signal(SignalFlag.GO, null);
    }

    public static Signal wait(@Nullable String reason) {
        return new Signal(SignalFlag.WAIT, reason);
    }

    public SignalFlag getFlag() {
        return flag;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // With a message, the flag and the text are joined by a colon, e.g. WAIT:closed; otherwise
        // the result is just the flag name.
        if (message != null) {
            return flag + ":" + message;
        } else {
            return flag.name();
        }
    }

    private Signal(SignalFlag flag, @Nullable String message) {
        this.flag = flag;
        this.message = message;
    }
}
