// Stand-in for io.dalbero.zeus.orderbook.OrderBooks (the maker's exchange client): order book lookups.
package io.dalbero.zeus.orderbook;

import io.dalbero.zeus.common.OrderBookSnapshot;
import io.dalbero.zeus.common.TradingDirection;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class OrderBooks {

    /**
     * The top level of the direction's own side: the best bid for LONG, the best ask for SHORT. Each side is
     * ordered best first; an empty side throws IndexOutOfBoundsException.
     */
    public static OrderBookSnapshot.Level bestOf(TradingDirection direction, OrderBookSnapshot snapshot) {
        return switch (direction) {
            case LONG -> snapshot.getBid(0);
            case SHORT -> snapshot.getAsk(0);
            case NONE -> throw new IllegalArgumentException(direction.name());
        };
    }

    private OrderBooks() {}
}
