/*
 * Pairs an OrderProfile with one set of SubscriptionParams through the generic base, typed so
 * OrderRules is the source form and SubscribedOrderRules the resolved form.
 */
package io.dalbero.viper.execution.profile.order;

import io.dalbero.viper.execution.profile.common.SubscribedMarketFlexibleProfile;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedOrderProfile
        extends SubscribedMarketFlexibleProfile<OrderProfileId, OrderRules, SubscribedOrderRules> {

    public SubscribedOrderProfile(OrderProfile profile, SubscriptionParams params) {
        super(profile, params);
    }
}
