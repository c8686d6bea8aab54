/*
 * Holds a sized order decision: signed lots, position side, leverage settings and execution flags
 * such as reduce-only. It carries no price or time in force. toOrderSpec joins it with the price
 * and time in force supplied by the caller to build the order. The direction reported here comes
 * from the lots, not from the position side.
 */
package io.dalbero.viper.execution.position;

import com.google.common.collect.ImmutableSet;

import io.dalbero.zeus.client.context.market.price.RoundedPrice;
import io.dalbero.zeus.client.context.market.quantity.Lots;
import io.dalbero.zeus.common.ExecutionInstruction;
import io.dalbero.zeus.common.LeverageConfig;
import io.dalbero.zeus.common.OrderSpec;
import io.dalbero.zeus.common.PositionSide;
import io.dalbero.zeus.common.TimeInForce;
import io.dalbero.zeus.common.TradingDirection;

import javax.annotation.concurrent.Immutable;

@Immutable
final class SizingInstruction {

  private final Lots lots;
  private final PositionSide side;
  private final LeverageConfig leverageConfig;
  private final ImmutableSet<ExecutionInstruction> executionInstructions;

  SizingInstruction(
      Lots lots,
      PositionSide side,
      LeverageConfig leverageConfig,
      ImmutableSet<ExecutionInstruction> executionInstructions) {
    this.lots = lots;
    this.side = side;
    this.leverageConfig = leverageConfig;
    this.executionInstructions = executionInstructions;
  }

  TradingDirection getTradingDirection() {
    return lots.getTradingDirection();
  }

  /**
   * Symbol and direction both come from the lots. The lots and price are written as raw values,
   * and every stored execution instruction is added to the spec.
   */
  OrderSpec toOrderSpec(RoundedPrice price, TimeInForce timeInForce) {
    return OrderSpec.newBuilder()
        .setMarketSymbol(lots.getMarketSymbol().getStringValue())
        .setPositionSide(side)
        .setLots(lots.getRawValue())
        .setPrice(price.getRawValue())
        .setTimeInForce(timeInForce)
        .addAllExecutionInstruction(executionInstructions)
        .setLeverage(leverageConfig.getLeverage())
        .build();
  }
}
