// Stand-in for io.dalbero.zeus.client.session.account.PositionStream (the maker's exchange gateway client): the lots
// of a position of the in-memory exchange, as last read.
package io.dalbero.zeus.client.session.account;

import io.dalbero.zeus.client.context.market.quantity.Lots;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public final class PositionStream {

    private final PositionSession position;
    private volatile Lots lots;

    PositionStream(PositionSession position) {
        this.position = position;
        this.lots = position.getLots();
    }

    public Lots getLots() {
        return lots;
    }

    /**
     * Reads the position again.
     */
    public void setStale() {
        lots = position.getLots();
    }
}
