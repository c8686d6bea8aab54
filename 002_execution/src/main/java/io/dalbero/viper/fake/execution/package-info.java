/**
 * Marks parameters and return values in this package as non-null by default.
 */
@ParametersAreNonnullByDefault
@ReturnValuesAreNonnullByDefault
package io.dalbero.viper.fake.execution;

import edu.umd.cs.findbugs.annotations.ReturnValuesAreNonnullByDefault;

import javax.annotation.ParametersAreNonnullByDefault;
