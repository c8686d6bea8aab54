/*
 * Risk profile type that binds BaseProfile to risk ids and RiskRules, so getRules yields the risk
 * limits for a market symbol.
 */
package io.dalbero.viper.execution.profile.risk;

import com.google.common.collect.ImmutableMap;

import io.dalbero.viper.execution.profile.BaseProfile;
import io.dalbero.zeus.ExchangeId;
import io.dalbero.zeus.MarketSymbol;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class RiskProfile extends BaseProfile<RiskProfileId, RiskRules> {

    /**
     * Package-private, so only the risk store's parser in this package creates these.
     */
    RiskProfile(
        RiskProfileId profileId,
        ExchangeId exchangeId,
        RiskRules defaultRules,
        ImmutableMap<MarketSymbol, RiskRules> marketRules
    ) {
        super(profileId, exchangeId, defaultRules, marketRules);
    }

}
