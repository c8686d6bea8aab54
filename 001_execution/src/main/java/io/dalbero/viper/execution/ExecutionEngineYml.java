package io.dalbero.viper.execution;

import io.dalbero.viper.execution.mapping.MappingModule;
import io.dalbero.viper.execution.profile.ProfileModule;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * File names are relative to the folder of the main config, or absolute.
 */
@NotThreadSafe
public final class ExecutionEngineYml {

    public ProfileModule.Yml profiles;

    public MappingModule.Yml mapping;

    public String experiments_yml;

    /**
     * The exchange stand-in's file: markets with their books, and accounts.
     */
    public String exchange_yml;
}
