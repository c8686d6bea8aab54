package io.dalbero.viper.execution.mapping;

import io.dalbero.zeus.StringKey;

import javax.annotation.concurrent.Immutable;

/**
 * A market symbol shared by all exchanges, such as the canonical_symbol of a market file.
 */
@Immutable
public final class CanonicalMarketSymbol extends StringKey {

    private CanonicalMarketSymbol(String stringValue) {
        super(stringValue);
    }

    public static CanonicalMarketSymbol of(String stringValue) {
        return new CanonicalMarketSymbol(stringValue);
    }
}
