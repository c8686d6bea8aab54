// Stand-in for io.dalbero.zeus.MarketSymbol (the maker's exchange client).
package io.dalbero.zeus;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class MarketSymbol extends StringKey {

    private MarketSymbol(String stringValue) {
        super(stringValue);
    }

    public static MarketSymbol of(String stringValue) {
        return new MarketSymbol(stringValue);
    }
}
