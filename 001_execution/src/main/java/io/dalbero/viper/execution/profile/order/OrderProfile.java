/*
 * Immutable order profile made of an id, default OrderRules and a list of market-filtered
 * OrderRules overrides, all held by the generic market-flexible base.
 */
package io.dalbero.viper.execution.profile.order;

import com.google.common.collect.ImmutableList;

import io.dalbero.viper.execution.profile.common.MarketFlexibleProfile;
import io.dalbero.viper.execution.profile.common.MarketOverride;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class OrderProfile extends MarketFlexibleProfile<OrderProfileId, OrderRules> {

    /**
     * Package-private, so only code in this package, such as the store's parser, can build
     * profiles.
     */
    OrderProfile(
            OrderProfileId orderProfileId,
            OrderRules defaultRules,
            ImmutableList<MarketOverride<OrderRules>> overrideRules
    ) {
        super(orderProfileId, defaultRules, overrideRules);
    }
}
