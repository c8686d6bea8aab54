@ParametersAreNonnullByDefault
@ReturnValuesAreNonnullByDefault
package io.dalbero.viper.execution.profile.sizing;

import edu.umd.cs.findbugs.annotations.ReturnValuesAreNonnullByDefault;

import javax.annotation.ParametersAreNonnullByDefault;
