/*
 * Leverage-specific market-flexible profile made of default leverage rules plus an ordered list of
 * market overrides, keyed by a leverage profile id.
 */
package io.dalbero.viper.execution.profile.leverage;

import com.google.common.collect.ImmutableList;

import io.dalbero.viper.execution.profile.common.MarketFlexibleProfile;
import io.dalbero.viper.execution.profile.common.MarketOverride;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class LeverageProfile extends MarketFlexibleProfile<LeverageProfileId, LeverageRules> {

  /**
   * Package-private; instances are built by the YAML parser in LeverageProfileStore.
   */
  LeverageProfile(
      LeverageProfileId leverageProfileId,
      LeverageRules defaultRules,
      ImmutableList<MarketOverride<LeverageRules>> overrideRules) {
    super(leverageProfileId, defaultRules, overrideRules);
  }
}
