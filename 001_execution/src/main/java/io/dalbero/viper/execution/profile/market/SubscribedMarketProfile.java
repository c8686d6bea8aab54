/*
 * Market profile tied to one subscription's parameters; its type arguments make the superclass
 * resolve MarketRules into SubscribedMarketRules.
 */
package io.dalbero.viper.execution.profile.market;

import io.dalbero.viper.execution.profile.common.SubscribedGlobalProfile;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedMarketProfile
    extends SubscribedGlobalProfile<MarketProfileId, MarketRules, SubscribedMarketRules> {

    public SubscribedMarketProfile(MarketProfile profile, SubscriptionParams params) {
        super(profile, params);
    }
}
