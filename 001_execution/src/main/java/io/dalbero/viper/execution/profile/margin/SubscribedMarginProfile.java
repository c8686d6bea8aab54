/*
 * Margin profile tied to one subscription's parameters; its type arguments make the superclass
 * work with MarginRules that resolve into SubscribedMarginRules.
 */
package io.dalbero.viper.execution.profile.margin;

import io.dalbero.viper.execution.profile.common.SubscribedMarketFlexibleProfile;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedMarginProfile
    extends SubscribedMarketFlexibleProfile<MarginProfileId, MarginRules, SubscribedMarginRules> {

    public SubscribedMarginProfile(MarginProfile profile, SubscriptionParams params) {
        super(profile, params);
    }
}
