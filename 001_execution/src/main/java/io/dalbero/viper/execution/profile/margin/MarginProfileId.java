/*
 * Typed string key that names a margin profile; the constructor is private, so instances come only
 * from of().
 */
package io.dalbero.viper.execution.profile.margin;

import io.dalbero.zeus.StringKey;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class MarginProfileId extends StringKey {

    private MarginProfileId(String stringValue) {
        super(stringValue);
    }

    public static MarginProfileId of(String stringValue) {
        return new MarginProfileId(stringValue);
    }
}
