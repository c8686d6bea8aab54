// Stand-in for io.dalbero.zeus.client.session.account.CancelOrderException (the maker's exchange client).
package io.dalbero.zeus.client.session.account;

/**
 * The exchange failed to cancel an order. Unchecked, since cancels run inside stream lambdas.
 */
public final class CancelOrderException extends RuntimeException {

    public CancelOrderException(String message) {
        super(message);
    }
}
