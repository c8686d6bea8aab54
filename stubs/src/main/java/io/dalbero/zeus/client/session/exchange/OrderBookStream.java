// Stand-in for io.dalbero.zeus.client.session.exchange.OrderBookStream (the maker's exchange gateway client): a book
// read from the in-memory exchange file, read again when marked stale.
package io.dalbero.zeus.client.session.exchange;

import io.dalbero.zeus.common.OrderBookSnapshot;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public final class OrderBookStream {

    private final MarketSession market;
    private volatile OrderBookSnapshot snapshot;

    OrderBookStream(MarketSession market) {
        this.market = market;
        this.snapshot = market.read();
    }

    public OrderBookSnapshot getOrderBookSnapshot() {
        return snapshot;
    }

    public void setStale() {
        snapshot = market.read();
    }
}
