/*
 * Semaphore that runs a caller-supplied boolean test on every getSignal call. True maps to GO;
 * false maps to WAIT, with an optional reason computed only when needed.
 */
package io.dalbero.viper.execution.semaphore;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class Condition implements ISemaphore {

    private final BooleanSupplier condition;
    private final Supplier<String> reason;

    /**
     * The predicate is re-run on each getSignal call, so changes to a mutable object can change
     * the result.
     */
    public static <T> Condition when(T object, Predicate<T> predicate) {
        return of(() -> predicate.test(object));
    }

    public static Condition of(BooleanSupplier condition) {
        return of(condition, null);
    }

    public static Condition of(BooleanSupplier condition, @Nullable Supplier<String> reason) {
        return new Condition(condition, reason);
    }

    @Override
    public Signal getSignal() {
        if (condition.getAsBoolean()) {
            return Signal.go();
        } else {
            // The reason supplier is called only on WAIT; without one, the WAIT signal has a null
            // message.
            return Signal.wait(reason == null ? null : reason.get());
        }
    }

    private Condition(BooleanSupplier condition, @Nullable Supplier<String> reason) {
        this.condition = condition;
        this.reason = reason;
    }
}
