/*
 * String-valued key that names a trigger.
 */
package io.dalbero.viper.execution.trigger;

import io.dalbero.zeus.StringKey;

import javax.annotation.concurrent.Immutable;

/**
 * Trigger calls, hooks and profiles are matched by this name.
 */
@Immutable
public final class TriggerName extends StringKey {

    private TriggerName(String stringValue) {
        super(stringValue);
    }

    public static TriggerName of(String stringValue) {
        return new TriggerName(stringValue);
    }
}
