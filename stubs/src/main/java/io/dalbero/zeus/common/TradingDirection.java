// Stand-in for io.dalbero.zeus.common.TradingDirection (the maker's exchange client): the side a quantity points to.
package io.dalbero.zeus.common;

import javax.annotation.concurrent.Immutable;

@Immutable
public enum TradingDirection {
    LONG,
    SHORT,
    /**
     * The direction of zero.
     */
    NONE;

    public static TradingDirection of(double signedValue) {
        return signedValue > 0 ? LONG : signedValue < 0 ? SHORT : NONE;
    }
}
