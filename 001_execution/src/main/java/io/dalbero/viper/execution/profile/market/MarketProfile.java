/*
 * Market profile made of an id and one MarketRules set with no per-market overrides, held by
 * GlobalProfile.
 */
package io.dalbero.viper.execution.profile.market;

import io.dalbero.viper.execution.profile.common.GlobalProfile;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class MarketProfile extends GlobalProfile<MarketProfileId, MarketRules> {

    MarketProfile(MarketProfileId marketProfileId, MarketRules rules) {
        super(marketProfileId, rules);
    }
}
