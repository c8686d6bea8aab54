package io.dalbero.viper.execution.position;

import io.dalbero.zeus.StringKey;

import java.util.UUID;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class ExecutionId extends StringKey {

    private ExecutionId(String stringValue) {
        super(stringValue);
    }

    /**
     * A random UUID, so every task gets a new id.
     */
    public static ExecutionId generate() {
        return new ExecutionId(UUID.randomUUID().toString());
    }
}
