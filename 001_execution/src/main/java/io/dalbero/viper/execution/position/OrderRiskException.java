package io.dalbero.viper.execution.position;

import io.dalbero.zeus.common.OrderSpec;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * This is unchecked, so callers are not forced to catch it. It carries the rejected spec; the
 * subclasses add the limit it broke.
 */
@NotThreadSafe
public class OrderRiskException extends RuntimeException {

    private final OrderSpec orderSpec;

    OrderRiskException(OrderSpec orderSpec, String message) {
        super(message);
        this.orderSpec = orderSpec;
    }

    public OrderSpec getOrderSpec() {
        return orderSpec;
    }
}
