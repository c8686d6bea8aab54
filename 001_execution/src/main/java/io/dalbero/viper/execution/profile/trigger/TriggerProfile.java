/*
 * A named set of unresolved trigger rules as read from the profiles YAML.
 */
package io.dalbero.viper.execution.profile.trigger;

import io.dalbero.viper.execution.profile.common.GlobalProfile;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class TriggerProfile extends GlobalProfile<TriggerProfileId, TriggerRules> {

    /**
     * Package-private; only the store's parser creates profiles.
     */
    TriggerProfile(TriggerProfileId profileId, TriggerRules rules) {
        super(profileId, rules);
    }
}
