@ParametersAreNonnullByDefault
@ReturnValuesAreNonnullByDefault
package io.dalbero.viper.execution.profile.market;

import edu.umd.cs.findbugs.annotations.ReturnValuesAreNonnullByDefault;

import javax.annotation.ParametersAreNonnullByDefault;
