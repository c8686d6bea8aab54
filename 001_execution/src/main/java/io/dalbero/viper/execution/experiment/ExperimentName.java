/*
 * Typed string key for an experiment, the key of ExperimentStore's map; of is its only factory.
 */
package io.dalbero.viper.execution.experiment;

import io.dalbero.zeus.StringKey;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class ExperimentName extends StringKey {

    private ExperimentName(String stringValue) {
        super(stringValue);
    }

    public static ExperimentName of(String stringValue) {
        return new ExperimentName(stringValue);
    }
}
