/*
 * Binds a market-flexible profile to one subscription's parameters so that per-market unresolved
 * rules become concrete rules. The wrapped profile picks the rules for a given exchange and market
 * symbol, and those are then resolved with the stored subscription parameters.
 */
package io.dalbero.viper.execution.profile.common;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;
import io.dalbero.zeus.ExchangeId;

import javax.annotation.concurrent.Immutable;

@Immutable
public abstract class SubscribedMarketFlexibleProfile<
    ProfileId,
    UnresolvedRules extends IMergeableRules<UnresolvedRules, Rules>,
    Rules extends ISubscribedRules> {
  private final MarketFlexibleProfile<ProfileId, UnresolvedRules> profile;
  private final SubscriptionParams params;

  protected SubscribedMarketFlexibleProfile(
      MarketFlexibleProfile<ProfileId, UnresolvedRules> profile, SubscriptionParams params) {
    this.profile = profile;
    this.params = params;
  }

  /**
   * Resolution is redone on each call; nothing is cached.
   */
  public final Rules getRules(ExchangeId exchangeId, CanonicalMarketSymbol cMarketSymbol) {
    return profile.getRules(exchangeId, cMarketSymbol).resolve(params);
  }
}
