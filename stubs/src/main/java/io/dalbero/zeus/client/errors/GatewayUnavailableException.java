// Stand-in for io.dalbero.zeus.client.errors.GatewayUnavailableException (the maker's exchange client).
package io.dalbero.zeus.client.errors;

/**
 * The exchange gateway did not answer. Unchecked: any session call may throw it.
 */
public final class GatewayUnavailableException extends RuntimeException {

    public GatewayUnavailableException(String message) {
        super(message);
    }
}
