package io.dalbero.viper.execution.position;

import io.dalbero.zeus.client.context.market.quantity.AbsLots;
import io.dalbero.zeus.common.OrderSpec;
import io.dalbero.zeus.common.Orders;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * This is unchecked, so callers are not forced to catch it. It carries the rejected spec and the
 * max lots it exceeded.
 */
@NotThreadSafe
public final class OrderRiskException extends RuntimeException {

    private final OrderSpec orderSpec;
    private final AbsLots maxLots;

    OrderRiskException(AbsLots maxLots, OrderSpec orderSpec) {
        // The message is formatted once here from the spec and the limit.
        super(String.format("Order %s exceeds max lots %s", Orders.toString(orderSpec), maxLots));
        this.orderSpec = orderSpec;
        this.maxLots = maxLots;
    }

    public OrderSpec getOrderSpec() {
        return orderSpec;
    }

    public AbsLots getMaxLots() {
        return maxLots;
    }
}
