/*
 * String-valued key that identifies a trigger profile in the YAML map and in the store.
 */
package io.dalbero.viper.execution.profile.trigger;

import io.dalbero.zeus.StringKey;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class TriggerProfileId extends StringKey {

    private TriggerProfileId(String stringValue) {
        super(stringValue);
    }

    /**
     * Wraps the YAML map key as given.
     */
    public static TriggerProfileId of(String stringValue) {
        return new TriggerProfileId(stringValue);
    }
}
