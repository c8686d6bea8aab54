/*
 * Identifies a signal by trigger name and market symbol.
 */
package io.dalbero.viper.execution.trigger;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;

import javax.annotation.concurrent.Immutable;

@Immutable
public record TriggerKey(
        TriggerName triggerName,
        CanonicalMarketSymbol canonicalMarketSymbol
) {

    /**
     * Renders as name:symbol, for example "daily:BTCUSD".
     */
    @Override
    public String toString() {
        return triggerName + ":" + canonicalMarketSymbol;
    }
}
