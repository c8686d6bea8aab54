/*
 * Unchecked IllegalStateException reporting missing position thresholds for one market and trading
 * direction. Both values appear in the message, market first and then direction, and both are
 * exposed through getters.
 */
package io.dalbero.viper.execution.position;

import io.dalbero.zeus.MarketId;
import io.dalbero.zeus.common.TradingDirection;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class MissingPositionThresholdException extends IllegalStateException {

    private final MarketId marketId;
    private final TradingDirection direction;

    public MissingPositionThresholdException(
        MarketId marketId, TradingDirection direction) {
        super(String.format("Missing thresholds for %s %s position", marketId, direction));
        this.marketId = marketId;
        this.direction = direction;
    }

    public MarketId getMarketId() {
        return marketId;
    }

    public TradingDirection getDirection() {
        return direction;
    }
}
