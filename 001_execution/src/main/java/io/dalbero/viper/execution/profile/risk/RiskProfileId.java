/*
 * Typed string key for a risk profile; the private constructor leaves of as the only way to make
 * one.
 */
package io.dalbero.viper.execution.profile.risk;

import io.dalbero.zeus.StringKey;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class RiskProfileId extends StringKey {

    private RiskProfileId(String stringValue) {
        super(stringValue);
    }

    public static RiskProfileId of(String stringValue) {
        return new RiskProfileId(stringValue);
    }
}
