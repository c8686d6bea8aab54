// Stand-in for io.dalbero.zeus.ExchangeId (the maker's exchange client).
package io.dalbero.zeus;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class ExchangeId extends StringKey {

    private ExchangeId(String stringValue) {
        super(stringValue);
    }

    public static ExchangeId of(String stringValue) {
        return new ExchangeId(stringValue);
    }
}
