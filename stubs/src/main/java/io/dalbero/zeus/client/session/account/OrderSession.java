// Stand-in for io.dalbero.zeus.client.session.account.OrderSession (the maker's exchange gateway client): one order
// on the in-memory exchange.
package io.dalbero.zeus.client.session.account;

import io.dalbero.zeus.MarketSymbol;
import io.dalbero.zeus.client.context.market.price.Price;
import io.dalbero.zeus.client.context.market.price.RoundedPrice;
import io.dalbero.zeus.client.context.market.quantity.Lots;
import io.dalbero.zeus.common.OrderStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Changed only by its OrderSessionManager, which calls the listeners on every status change.
 */
@ThreadSafe
public final class OrderSession implements IOrderView {

    public interface IConsumer {

        void accept(OrderSession order);
    }

    private final String orderKey;
    private final Lots totalLots;
    private final RoundedPrice price;
    private final OrderSessionManager manager;
    private final List<IConsumer> listeners = new CopyOnWriteArrayList<>();
    private volatile OrderStatus status = OrderStatus.OPEN;
    private volatile Lots executedLots;
    private volatile Price averageExecutedPrice;

    OrderSession(String orderKey, Lots totalLots, RoundedPrice price, OrderSessionManager manager) {
        this.orderKey = orderKey;
        this.totalLots = totalLots;
        this.price = price;
        this.manager = manager;
        // Zeros of this order's market.
        this.executedLots = totalLots.subtract(totalLots);
        this.averageExecutedPrice = price.toPrice().subtract(price.toPrice());
    }

    public String getOrderKey() {
        return orderKey;
    }

    @Override
    public OrderStatus getStatus() {
        return status;
    }

    @Override
    public Lots getTotalLots() {
        return totalLots;
    }

    @Override
    public Lots getExecutedLots() {
        return executedLots;
    }

    public Price getAverageExecutedPrice() {
        return averageExecutedPrice;
    }

    public RoundedPrice getPrice() {
        return price;
    }

    public MarketSymbol getMarketSymbol() {
        return totalLots.getMarketSymbol();
    }

    public void addListener(IConsumer listener) {
        listeners.add(listener);
    }

    public void cancel() throws CancelOrderException {
        manager.cancel(this);
    }

    /**
     * Fills every lot at the given price.
     */
    void fill(Price price) {
        executedLots = totalLots;
        averageExecutedPrice = price;
        close(OrderStatus.FILLED);
    }

    void close(OrderStatus status) {
        this.status = status;
        listeners.forEach(listener -> listener.accept(this));
    }
}
