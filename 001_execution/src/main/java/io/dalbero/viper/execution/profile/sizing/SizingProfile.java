/*
 * Immutable sizing profile keyed by SizingProfileId, holding one default rule set plus rule sets
 * that override it for matching markets; only this package, through SizingProfileStore's parser,
 * constructs it.
 */
package io.dalbero.viper.execution.profile.sizing;

import com.google.common.collect.ImmutableList;

import io.dalbero.viper.execution.profile.common.MarketFlexibleProfile;
import io.dalbero.viper.execution.profile.common.MarketOverride;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SizingProfile extends MarketFlexibleProfile<SizingProfileId, SizingRules> {

    SizingProfile(
            SizingProfileId sizingProfileId,
            SizingRules defaultRules,
            ImmutableList<MarketOverride<SizingRules>> overrideRules
    ) {
        super(sizingProfileId, defaultRules, overrideRules);
    }
}
