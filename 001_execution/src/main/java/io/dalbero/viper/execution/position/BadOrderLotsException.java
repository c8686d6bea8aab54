/*
 * Exception carrying the lots cap that an order exceeded, alongside the rejected order passed to
 * the parent, with a message that prints both. Only classes in this package can construct it.
 */
package io.dalbero.viper.execution.position;

import io.dalbero.zeus.client.context.market.quantity.AbsLots;
import io.dalbero.zeus.common.OrderSpec;
import io.dalbero.zeus.common.Orders;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class BadOrderLotsException extends OrderRiskException {

  private final AbsLots maxLots;

  BadOrderLotsException(AbsLots maxLots, OrderSpec orderSpec) {
    super(orderSpec, String.format("Order %s exceeds max lots %s", Orders.toString(orderSpec), maxLots));
    this.maxLots = maxLots;
  }

  public AbsLots getMaxLots() {
    return maxLots;
  }
}
