/*
 * Base for profiles, holding only the profile id. The package-private constructor limits direct
 * subclasses to this package.
 */
package io.dalbero.viper.execution.profile.common;

import javax.annotation.concurrent.Immutable;

@Immutable
public abstract class Profile<ProfileId> {

    private final ProfileId profileId;

    Profile(ProfileId profileId) {
        this.profileId = profileId;
    }

    public final ProfileId getProfileId() {
        return profileId;
    }
}
