// Stand-in for io.dalbero.zeus.client.realtime.StaleRecoverException (the maker's exchange client).
package io.dalbero.zeus.client.realtime;

/**
 * A stream's data is stale and could not be recovered yet. Unchecked: any stream read may throw it.
 */
public final class StaleRecoverException extends RuntimeException {

    public StaleRecoverException(String message) {
        super(message);
    }
}
