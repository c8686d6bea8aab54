/*
 * Typed string key for a sizing profile; the private constructor leaves of as the only way to make
 * one.
 */
package io.dalbero.viper.execution.profile.sizing;

import io.dalbero.zeus.StringKey;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SizingProfileId extends StringKey {

    private SizingProfileId(String stringValue) {
        super(stringValue);
    }

    public static SizingProfileId of(String stringValue) {
        return new SizingProfileId(stringValue);
    }
}
