/*
 * Exception carrying the price range that an order fell outside, alongside the rejected order
 * passed to the parent. The message prints both the order and the range; only classes in this
 * package construct it.
 */
package io.dalbero.viper.execution.position;

import com.google.common.collect.Range;

import io.dalbero.zeus.client.context.market.price.Price;
import io.dalbero.zeus.common.OrderSpec;
import io.dalbero.zeus.common.Orders;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class BadOrderPriceException extends OrderRiskException {

  private final Range<Price> priceRange;

  BadOrderPriceException(Range<Price> priceRange, OrderSpec orderSpec) {
    super(orderSpec, String.format("Order %s is out of price range %s", Orders.toString(orderSpec), priceRange));
    this.priceRange = priceRange;
  }

  public Range<Price> getPriceRange() {
    return priceRange;
  }
}
