/*
 * One numeric signal value for a trigger and market symbol.
 */
package io.dalbero.viper.execution.trigger;

import javax.annotation.concurrent.Immutable;

@Immutable
public record TriggerSignal(TriggerKey triggerKey, double value) {

    /**
     * Renders as key:value, for example "daily:BTCUSD:1.5".
     */
    @Override
    public String toString() {
        return triggerKey + ":" + value;
    }
}
