/*
 * Margin profile made of an id, one default MarginRules set and a list of market-filtered override
 * rule sets, all held by MarketFlexibleProfile.
 */
package io.dalbero.viper.execution.profile.margin;

import com.google.common.collect.ImmutableList;

import io.dalbero.viper.execution.profile.common.MarketFlexibleProfile;
import io.dalbero.viper.execution.profile.common.MarketOverride;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class MarginProfile extends MarketFlexibleProfile<MarginProfileId, MarginRules> {

    /**
     * Package-private, so only code in this package, such as the store's parser, can build a
     * profile.
     */
    MarginProfile(
        MarginProfileId profileId,
        MarginRules defaultRules,
        ImmutableList<MarketOverride<MarginRules>> overrideRules) {
        super(profileId, defaultRules, overrideRules);
    }
}
