/*
 * Concrete leverage settings for one subscription after resolution. Position mode and margin type
 * are non-null by the package default, while leverage is nullable.
 */
package io.dalbero.viper.execution.profile.leverage;

import io.dalbero.viper.execution.profile.common.ISubscribedRules;
import io.dalbero.zeus.common.MarginType;
import io.dalbero.zeus.common.PositionMode;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class SubscribedLeverageRules implements ISubscribedRules {
  private final PositionMode positionMode;
  private final MarginType marginType;
  private final Double leverage;

  /**
   * Package-private; LeverageRules.resolve builds these within this package.
   */
  SubscribedLeverageRules(PositionMode positionMode, MarginType marginType, @Nullable Double leverage) {
    this.marginType = marginType;
    this.leverage = leverage;
    this.positionMode = positionMode;
  }

  public PositionMode getPositionMode() {
    return positionMode;
  }

  public MarginType getMarginType() {
    return marginType;
  }

  @Nullable
  public Double getLeverage() {
    return leverage;
  }

  @Override
  public String toString() {
    // Fields are joined in constructor-argument order, with leverage last and possibly null.
    return JOINER.join(positionMode, marginType, leverage);
  }
}
