/*
 * Typed string key that names a position profile; instances come only from of, because the
 * constructor is private.
 */
package io.dalbero.viper.execution.profile.position;

import io.dalbero.zeus.StringKey;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class PositionProfileId extends StringKey {

    private PositionProfileId(String stringValue) {
        super(stringValue);
    }

    public static PositionProfileId of(String stringValue) {
        return new PositionProfileId(stringValue);
    }
}
