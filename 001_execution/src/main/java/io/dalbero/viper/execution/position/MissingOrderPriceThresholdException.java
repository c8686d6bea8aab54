/*
 * Unchecked IllegalStateException whose message reports missing order price thresholds for a
 * market; it keeps the market id, which a catcher can read through getMarketId.
 */
package io.dalbero.viper.execution.position;

import io.dalbero.zeus.MarketId;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class MissingOrderPriceThresholdException extends IllegalStateException {

    private final MarketId marketId;

    MissingOrderPriceThresholdException(MarketId marketId) {
        super(String.format("Missing thresholds for %s order price", marketId));
        this.marketId = marketId;
    }

    public MarketId getMarketId() {
        return marketId;
    }
}
