/*
 * Typed string key that names an order profile; instances come only from of, because the
 * constructor is private.
 */
package io.dalbero.viper.execution.profile.order;

import io.dalbero.zeus.StringKey;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class OrderProfileId extends StringKey {

    private OrderProfileId(String stringValue) {
        super(stringValue);
    }

    public static OrderProfileId of(String stringValue) {
        return new OrderProfileId(stringValue);
    }
}
