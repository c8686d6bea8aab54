/*
 * Pricing rule set of two percentage parameters, a minimum taker advantage and a maximum maker
 * disadvantage, each a Param<Double>. fromYml reads them from YAML strings, merge combines two
 * sets field by field, and resolve turns them into SubscribedPricingRules for one subscription's
 * parameters.
 */
package io.dalbero.viper.execution.profile.pricing;

import io.dalbero.viper.execution.profile.common.IMergeableRules;
import io.dalbero.viper.execution.profile.common.Param;
import io.dalbero.viper.execution.profile.common.UnresolvedConfigException;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@Immutable
public final class PricingRules implements IMergeableRules<PricingRules, SubscribedPricingRules> {

  private final Param<Double> minTakerAdvantagePct;
  private final Param<Double> maxMakerDisadvantagePct;

  public PricingRules(
      Param<Double> minTakerAdvantagePct,
      Param<Double> maxMakerDisadvantagePct) {
    this.minTakerAdvantagePct = minTakerAdvantagePct;
    this.maxMakerDisadvantagePct = maxMakerDisadvantagePct;
  }

  /**
   * Both fields go through Param.parse with Double::valueOf converting the value text.
   */
  static PricingRules fromYml(Yml yml) {
    return new PricingRules(
        Param.parse(yml.min_taker_advantage_pct, Double::valueOf),
        Param.parse(yml.max_maker_disadvantage_pct, Double::valueOf));
  }

  @Override
  public PricingRules merge(PricingRules that) {
    return new PricingRules(
      minTakerAdvantagePct.merge(that.minTakerAdvantagePct),
      maxMakerDisadvantagePct.merge(that.maxMakerDisadvantagePct));
  }

  @Override
  public SubscribedPricingRules resolve(SubscriptionParams params)
      throws UnresolvedConfigException {
    return new SubscribedPricingRules(
      minTakerAdvantagePct.resolveNullable(params),
      maxMakerDisadvantagePct.resolveNullable(params));
  }

  @NotThreadSafe
  public static final class Yml {
    /**
     * Raw text from the YAML, left as String so Param.parse interprets it.
     */
    public String min_taker_advantage_pct;
    public String max_maker_disadvantage_pct;
  }
}
