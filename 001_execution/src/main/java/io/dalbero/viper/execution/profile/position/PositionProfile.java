/*
 * Immutable position profile made of an id, default PositionRules and a list of market-filtered
 * PositionRules overrides, all held by the generic market-flexible base.
 */
package io.dalbero.viper.execution.profile.position;

import com.google.common.collect.ImmutableList;

import io.dalbero.viper.execution.profile.common.MarketFlexibleProfile;
import io.dalbero.viper.execution.profile.common.MarketOverride;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class PositionProfile extends MarketFlexibleProfile<PositionProfileId, PositionRules> {

    /**
     * Package-private, so only code in this package, such as the store's parser, can build
     * position profiles.
     */
    PositionProfile(
            PositionProfileId positionProfileId,
            PositionRules defaultRules,
            ImmutableList<MarketOverride<PositionRules>> overrideRules
    ) {
        super(positionProfileId, defaultRules, overrideRules);
    }
}
