/*
 * Typed string key that names a market profile; the constructor is private, so instances come only
 * from of().
 */
package io.dalbero.viper.execution.profile.market;

import io.dalbero.zeus.StringKey;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class MarketProfileId extends StringKey {

    private MarketProfileId(String stringValue) {
        super(stringValue);
    }

    public static MarketProfileId of(String stringValue) {
        return new MarketProfileId(stringValue);
    }
}
