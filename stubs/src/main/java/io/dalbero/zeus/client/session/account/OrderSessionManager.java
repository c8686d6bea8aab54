// Stand-in for io.dalbero.zeus.client.session.account.OrderSessionManager (the maker's exchange gateway client): an
// account's orders in one market of the in-memory exchange, checked and matched as an exchange would.
package io.dalbero.zeus.client.session.account;

import com.google.common.collect.ImmutableMap;

import io.dalbero.zeus.AccountId;
import io.dalbero.zeus.client.context.market.MarketContext;
import io.dalbero.zeus.client.context.market.price.Price;
import io.dalbero.zeus.client.context.market.price.RoundedPrice;
import io.dalbero.zeus.client.context.market.quantity.Lots;
import io.dalbero.zeus.client.session.exchange.MarketSession;
import io.dalbero.zeus.common.OrderBookSnapshot;
import io.dalbero.zeus.common.OrderSpec;
import io.dalbero.zeus.common.OrderStatus;
import io.dalbero.zeus.common.Orders;
import io.dalbero.zeus.exchange.PlaceOrderActionError;
import io.dalbero.zeus.exchange.PlaceOrderInstruction;

import java.math.RoundingMode;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A POST_ONLY order that crosses the book is rejected; an IMMEDIATE_OR_CANCEL order that crosses fills at the book's
 * best price, else it is cancelled; any other order rests OPEN until a book read crosses it, and then fills at its own
 * price. Every change holds the market session's lock.
 */
@ThreadSafe
public final class OrderSessionManager {

    private static final Logger log = LoggerFactory.getLogger(OrderSessionManager.class);
    private static final AtomicLong ORDER_COUNT = new AtomicLong();

    private final AccountId accountId;
    private final MarketSession market;
    private final PositionSession position;
    private final Map<String, OrderSession> activeOrders = new ConcurrentHashMap<>();

    OrderSessionManager(AccountId accountId, MarketSession market, PositionSession position) {
        this.accountId = accountId;
        this.market = market;
        this.position = position;
        market.addBookListener(this::fillCrossed);
    }

    public OrderSession submit(PlaceOrderInstruction instruction) throws PlaceOrderException {
        synchronized (market) {
            OrderSpec spec = instruction.getOrderSpec();
            String orderKey = accountId + ":" + ORDER_COUNT.incrementAndGet();
            log.info("Order {} submitted: {}.", orderKey, Orders.toString(instruction));
            MarketContext context = market.getContext();
            RoundedPrice price = context.getPriceContext()
                .round(Price.of(market.getMarketSymbol(), spec.getPrice()), RoundingMode.HALF_EVEN);
            if (spec.getPrice() <= 0 || price.getRawValue() != spec.getPrice()) {
                throw refuse(orderKey, PlaceOrderActionError.INVALID_PRICE, "price " + spec.getPrice() + " is not on the tick");
            }
            Lots lots = context.getQuantityContext().roundedLots(spec.getLots());
            if (lots.getRawValue() != spec.getLots() || lots.abs().lt(context.getQuantityContext().getMinLots())) {
                throw refuse(orderKey, PlaceOrderActionError.INVALID_SIZE, "lots " + spec.getLots() + " are off the increment or below the minimum");
            }
            OrderSession order = new OrderSession(orderKey, lots, price, this);
            OrderBookSnapshot book = market.getBook();
            boolean crosses = crosses(order, book);
            switch (spec.getTimeInForce()) {
                case POST_ONLY -> {
                    if (crosses) {
                        log.info("Order {} rejected: post-only order crosses the book.", orderKey);
                        order.close(OrderStatus.REJECTED);
                    } else {
                        rest(order);
                    }
                }
                case IMMEDIATE_OR_CANCEL -> {
                    if (crosses) {
                        fill(order, (lots.isPositive() ? book.getAsk(0) : book.getBid(0)).getPrice());
                    } else {
                        log.info("Order {} cancelled: immediate-or-cancel order does not cross the book.", orderKey);
                        order.close(OrderStatus.CANCELLED);
                    }
                }
                default -> rest(order);
            }
            return order;
        }
    }

    /**
     * With sync, the market is read again first, which fills the orders that its book crosses.
     */
    public Map<String, OrderSession> getActiveOrders(boolean sync) {
        if (sync) {
            market.sync();
        }
        return ImmutableMap.copyOf(activeOrders);
    }

    void cancel(OrderSession order) throws CancelOrderException {
        synchronized (market) {
            if (activeOrders.remove(order.getOrderKey()) == null) {
                throw new CancelOrderException("Order " + order.getOrderKey() + " is " + order.getStatus());
            }
            log.info("Order {} cancelled.", order.getOrderKey());
            order.close(OrderStatus.CANCELLED);
        }
    }

    private PlaceOrderException refuse(String orderKey, PlaceOrderActionError error, String message) {
        log.info("Order {} refused: {} {}.", orderKey, error, message);
        return new PlaceOrderException(error, message);
    }

    private void rest(OrderSession order) {
        log.info("Order {} open.", order.getOrderKey());
        activeOrders.put(order.getOrderKey(), order);
    }

    /**
     * Runs under the market session's lock, on every book read.
     */
    private void fillCrossed(OrderBookSnapshot book) {
        activeOrders.values().stream()
            .filter(order -> crosses(order, book))
            .toList()
            .forEach(order -> {
                activeOrders.remove(order.getOrderKey());
                fill(order, order.getPrice().getRawValue());
            });
    }

    private void fill(OrderSession order, double price) {
        position.add(order.getTotalLots());
        log.info("Order {} filled: {} at {}. Position {}.", order.getOrderKey(), order.getTotalLots(), price, position.getLots());
        order.fill(Price.of(order.getMarketSymbol(), price));
    }

    /**
     * A buy crosses at or above the best ask, a sell at or below the best bid.
     */
    private static boolean crosses(OrderSession order, OrderBookSnapshot book) {
        double price = order.getPrice().getRawValue();
        return order.getTotalLots().isPositive()
            ? book.getAskCount() > 0 && price >= book.getAsk(0).getPrice()
            : book.getBidCount() > 0 && price <= book.getBid(0).getPrice();
    }
}
