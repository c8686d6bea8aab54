/*
 * Shared shape of per-exchange profiles: one id, an exchange, a fallback rule set and per-market
 * overrides.
 */
package io.dalbero.viper.execution.profile;

import com.google.common.collect.ImmutableMap;

import io.dalbero.zeus.ExchangeId;
import io.dalbero.zeus.MarketSymbol;

import javax.annotation.concurrent.Immutable;

@Immutable
public abstract class BaseProfile<ProfileId, Rules> {

    private final ProfileId profileId;
    private final ExchangeId exchangeId;

    private final Rules defaultRules;
    private final ImmutableMap<MarketSymbol, Rules> marketRules;

    protected BaseProfile(
        ProfileId profileId,
        ExchangeId exchangeId,
        Rules defaultRules,
        ImmutableMap<MarketSymbol, Rules> marketRules
    ) {
        this.profileId = profileId;
        this.exchangeId = exchangeId;
        this.defaultRules = defaultRules;
        this.marketRules = marketRules;
    }

    /**
     * An override wins, otherwise the defaults apply. For example, with an entry only for symbol
     * A, getRules(A) returns A's rules and getRules(B) returns defaultRules.
     */
    public final Rules getRules(MarketSymbol marketSymbol) {
        return marketRules.getOrDefault(marketSymbol, defaultRules);
    }

    public final ProfileId getProfileId() {
        return profileId;
    }

    public final ExchangeId getExchangeId() {
        return exchangeId;
    }

}
