/*
 * Reports that a lots amount broke a lower or upper threshold, naming the amount, the bound type
 * and the threshold.
 */
package io.dalbero.viper.execution.profile.common;

import io.dalbero.zeus.client.context.market.quantity.AbsLots;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class BadLotsException extends IllegalStateException {

    BadLotsException(AbsLots lots, AbsLots threshold, LotsThresholdsType type) {
        super(String.format("Lots %s violated %s threshold %s", lots, type, threshold));
    }
}
