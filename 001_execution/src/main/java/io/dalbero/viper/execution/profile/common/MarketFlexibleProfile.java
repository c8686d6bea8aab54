/*
 * Profile whose rules can vary by market. Defaults apply everywhere, and a list of filter-guarded
 * overrides is layered on top of them.
 */
package io.dalbero.viper.execution.profile.common;

import com.google.common.collect.ImmutableList;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.zeus.ExchangeId;

import javax.annotation.concurrent.Immutable;

@Immutable
public abstract class MarketFlexibleProfile<
    ProfileId,
    UnresolvedRules extends IMergeableRules<UnresolvedRules, ?>
    > extends Profile<ProfileId> {

    private final UnresolvedRules defaultRules;
    private final ImmutableList<MarketOverride<UnresolvedRules>> overrideRules;

    protected MarketFlexibleProfile(
        ProfileId profileId,
        UnresolvedRules defaultRules,
        ImmutableList<MarketOverride<UnresolvedRules>> overrideRules
    ) {
        super(profileId);
        this.defaultRules = defaultRules;
        this.overrideRules = overrideRules;
    }

    /**
     * Every override whose filter accepts the market is merged onto the running result in list
     * order, with the override as the merge argument. With overrides [A matching, B not matching,
     * C matching], the result is defaults.merge(A).merge(C). When nothing matches, the defaults
     * are returned as they are.
     */
    public final UnresolvedRules getRules(
        ExchangeId exchangeId,
        CanonicalMarketSymbol cMarketSymbol
    ) {
        UnresolvedRules result = defaultRules;
        for (MarketOverride<UnresolvedRules> override : overrideRules) {
            if (override.getFilter().accepts(exchangeId, cMarketSymbol)) {
                result = result.merge(override.getRules());
            }
        }
        return result;
    }
}
