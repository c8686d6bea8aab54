/*
 * Binds a trigger profile to one subscription's parameters, so the superclass can resolve its
 * TriggerRules into SubscribedTriggerRules for that subscriber.
 */
package io.dalbero.viper.execution.profile.trigger;

import io.dalbero.viper.execution.profile.common.SubscribedGlobalProfile;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedTriggerProfile
        extends SubscribedGlobalProfile<TriggerProfileId, TriggerRules, SubscribedTriggerRules> {

    public SubscribedTriggerProfile(TriggerProfile profile, SubscriptionParams params) {
        super(profile, params);
    }
}
