/*
 * Profile with one set of unresolved rules that getRules returns unchanged, with no lookup by
 * exchange or market.
 */
package io.dalbero.viper.execution.profile.common;

import javax.annotation.concurrent.Immutable;

@Immutable
public abstract class GlobalProfile<
    ProfileId,
    UnresolvedRules extends IRules<?>
    > extends Profile<ProfileId> {

    private final UnresolvedRules rules;

    protected GlobalProfile(ProfileId profileId, UnresolvedRules rules) {
        super(profileId);
        this.rules = rules;
    }

    public final UnresolvedRules getRules() {
        return rules;
    }
}
