/*
 * Typed string key naming a group inside an experiment; the constructor is private, so of is the
 * only factory.
 */
package io.dalbero.viper.execution.experiment;

import io.dalbero.zeus.StringKey;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class ExperimentGroupName extends StringKey {

    private ExperimentGroupName(String stringValue) {
        super(stringValue);
    }

    public static ExperimentGroupName of(String stringValue) {
        return new ExperimentGroupName(stringValue);
    }
}
