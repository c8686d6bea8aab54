// Stand-in for io.dalbero.zeus.client.session.account.IOrderView (the maker's exchange gateway client): the readable
// state of an order.
package io.dalbero.zeus.client.session.account;

import io.dalbero.zeus.client.context.market.quantity.Lots;
import io.dalbero.zeus.common.OrderStatus;

/**
 * Lots are signed: positive buys, negative sells.
 */
public interface IOrderView {

    OrderStatus getStatus();

    Lots getTotalLots();

    Lots getExecutedLots();

    default boolean isActive() {
        return getStatus() == OrderStatus.OPEN;
    }

    default boolean isRejected() {
        return getStatus() == OrderStatus.REJECTED;
    }

    default boolean isFullyFilled() {
        return getStatus() == OrderStatus.FILLED;
    }

    /**
     * Some lots executed, but the order closed or rests with the rest.
     */
    default boolean isPartiallyFilled() {
        return !getExecutedLots().isZero() && !isFullyFilled();
    }
}
