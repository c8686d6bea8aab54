// Stand-in for io.dalbero.zeus.client.session.account.PlaceOrderException (the maker's exchange client).
package io.dalbero.zeus.client.session.account;

import io.dalbero.zeus.exchange.PlaceOrderActionError;

/**
 * The exchange refused to place an order, for the reason getError gives.
 */
public final class PlaceOrderException extends Exception {

    private final PlaceOrderActionError error;

    public PlaceOrderException(PlaceOrderActionError error, String message) {
        super(error + ": " + message);
        this.error = error;
    }

    public PlaceOrderActionError getError() {
        return error;
    }
}
