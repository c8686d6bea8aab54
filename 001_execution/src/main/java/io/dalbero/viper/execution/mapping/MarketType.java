/*
 * Kinds of market a canonical id can name; the constant names are the accepted YAML type values.
 */
package io.dalbero.viper.execution.mapping;

import javax.annotation.concurrent.Immutable;

@Immutable
public enum MarketType {
    LINEAR_PERP,
    LINEAR_QUANTO,
    INVERSE_PERP,
    SPOT,
    DATA,
}
