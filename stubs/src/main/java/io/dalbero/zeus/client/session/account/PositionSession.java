// Stand-in for io.dalbero.zeus.client.session.account.PositionSession (the maker's exchange gateway client): an
// account's position in one market of the in-memory exchange.
package io.dalbero.zeus.client.session.account;

import io.dalbero.zeus.AccountId;
import io.dalbero.zeus.client.context.market.quantity.Lots;
import io.dalbero.zeus.client.session.exchange.MarketSession;
import io.dalbero.zeus.common.LeverageConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Fills add their lots here and are pushed to every position stream at once.
 */
@ThreadSafe
public final class PositionSession {

    private final OrderSessionManager orderSessionManager;
    private final List<PositionStream> streams = new CopyOnWriteArrayList<>();
    private volatile Lots lots;
    @Nullable
    private LeverageConfig leverageConfig;

    PositionSession(AccountId accountId, MarketSession market, double startingLots) {
        this.lots = market.getContext().getQuantityContext().roundedLots(startingLots);
        this.orderSessionManager = new OrderSessionManager(accountId, market, this);
    }

    /**
     * True only when the config differs from the one set before.
     */
    public synchronized boolean setLeverageConfig(LeverageConfig config) {
        boolean changed = !config.equals(leverageConfig);
        leverageConfig = config;
        return changed;
    }

    public PositionStream newPositionStream() {
        PositionStream stream = new PositionStream(this);
        streams.add(stream);
        return stream;
    }

    public OrderSessionManager getOrderSessionManager() {
        return orderSessionManager;
    }

    Lots getLots() {
        return lots;
    }

    synchronized void add(Lots filled) {
        lots = lots.add(filled);
        streams.forEach(PositionStream::setStale);
    }
}
