/*
 * Sizing profile paired with one subscription's parameters; all behavior comes from the generic
 * SubscribedMarketFlexibleProfile base, typed here with SizingRules and their resolved form.
 */
package io.dalbero.viper.execution.profile.sizing;

import io.dalbero.viper.execution.profile.common.SubscribedMarketFlexibleProfile;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedSizingProfile
        extends SubscribedMarketFlexibleProfile<SizingProfileId, SizingRules, SubscribedSizingRules> {

    public SubscribedSizingProfile(SizingProfile profile, SubscriptionParams params) {
        super(profile, params);
    }
}
