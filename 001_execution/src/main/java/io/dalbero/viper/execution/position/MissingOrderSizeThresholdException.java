/*
 * Unchecked IllegalStateException whose message reports missing order size thresholds for a
 * market, with the market id readable through getMarketId.
 */
package io.dalbero.viper.execution.position;

import io.dalbero.zeus.MarketId;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class MissingOrderSizeThresholdException extends IllegalStateException {

    private final MarketId marketId;

    MissingOrderSizeThresholdException(MarketId marketId) {
        super(String.format("Missing thresholds for %s order size", marketId));
        this.marketId = marketId;
    }

    public MarketId getMarketId() {
        return marketId;
    }
}
