/*
 * Pairs a PositionProfile with one set of SubscriptionParams through the generic base, typed so
 * PositionRules is the source form and SubscribedPositionRules the resolved form.
 */
package io.dalbero.viper.execution.profile.position;

import io.dalbero.viper.execution.profile.common.SubscribedMarketFlexibleProfile;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedPositionProfile
        extends SubscribedMarketFlexibleProfile<PositionProfileId, PositionRules, SubscribedPositionRules> {

    public SubscribedPositionProfile(PositionProfile profile, SubscriptionParams params) {
        super(profile, params);
    }
}
