/*
 * Leverage rules whose position mode, margin type and leverage are each a Param. They are built
 * from YAML text, merged with override rules, and resolved per subscription into
 * SubscribedLeverageRules.
 */
package io.dalbero.viper.execution.profile.leverage;

import io.dalbero.viper.execution.profile.common.IMergeableRules;
import io.dalbero.viper.execution.profile.common.Param;
import io.dalbero.viper.execution.profile.common.UnresolvedConfigException;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;
import io.dalbero.zeus.common.MarginType;
import io.dalbero.zeus.common.PositionMode;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@Immutable
public final class LeverageRules implements IMergeableRules<LeverageRules, SubscribedLeverageRules> {
  private final Param<PositionMode> positionMode;
  private final Param<MarginType> marginType;
  private final Param<Double> leverage;

  private LeverageRules(
      Param<PositionMode> positionMode,
      Param<MarginType> marginType,
      Param<Double> leverage) {
    this.marginType = marginType;
    this.leverage = leverage;
    this.positionMode = positionMode;
  }

  /**
   * The converters are PositionMode.valueOf, MarginType.valueOf and Double.parseDouble, so mode
   * text must spell an enum constant name exactly.
   */
  static LeverageRules fromYml(LeverageRules.Yml yml) {
    return new LeverageRules(
        Param.parse(yml.position_mode, PositionMode::valueOf),
        Param.parse(yml.margin_type, MarginType::valueOf),
        Param.parse(yml.leverage, Double::parseDouble));
  }

  /**
   * Position mode and margin type are resolved with their YAML key names, for use in error
   * reporting. Leverage goes through resolveNullable instead and may come out null.
   */
  @Override
  public SubscribedLeverageRules resolve(SubscriptionParams params) throws UnresolvedConfigException {
    PositionMode positionMode = this.positionMode.resolve(params, "position_mode");
    MarginType marginType = this.marginType.resolve(params, "margin_type");
    return new SubscribedLeverageRules(
        positionMode, marginType, leverage.resolveNullable(params));
  }

  /**
   * Builds a new instance by merging each pair of Params field by field.
   */
  @Override
  public LeverageRules merge(LeverageRules that) {
    return new LeverageRules(
        positionMode.merge(that.positionMode),
        marginType.merge(that.marginType),
        leverage.merge(that.leverage)
    );
  }

  /**
   * Raw strings as read from YAML; each stays null when its key is absent.
   */
  @NotThreadSafe
  public static final class Yml {
    public String position_mode = null;
    public String margin_type = null;
    public String leverage = null;
  }
}
