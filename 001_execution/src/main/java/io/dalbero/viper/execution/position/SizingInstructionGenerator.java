/*
 * Decides the size and execution flags of the next order for a position. generate takes the
 * current position as starting plus executed lots and the remainder as target minus open orders
 * minus current. It flags reduce-only or close-position orders. calculateLotsRange then turns the
 * symbol's sizing rules into a closed min/max lots range through calculateLotsThreshold. The order
 * is the remainder capped at that max. A null result means no order should be placed now.
 */
package io.dalbero.viper.execution.position;

import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Range;

import io.dalbero.timbersaw.Logger;
import io.dalbero.timbersaw.LoggingContext;
import io.dalbero.viper.execution.market.LeverageManager;
import io.dalbero.viper.execution.portfolio.ProfileResolver;
import io.dalbero.viper.execution.profile.sizing.SizingProfile;
import io.dalbero.viper.execution.profile.sizing.SizingRules;
import io.dalbero.viper.execution.profile.sizing.SizingThresholds;
import io.dalbero.zeus.client.context.AbsMargin;
import io.dalbero.zeus.client.context.Margin;
import io.dalbero.zeus.client.context.NumericValue;
import io.dalbero.zeus.client.context.market.quantity.AbsBaseAmount;
import io.dalbero.zeus.client.context.market.quantity.AbsLots;
import io.dalbero.zeus.client.context.market.quantity.AbsQuoteAmount;
import io.dalbero.zeus.client.context.market.quantity.Lots;
import io.dalbero.zeus.client.context.market.quantity.QuantityContext;
import io.dalbero.zeus.client.session.exchange.MarketSession;
import io.dalbero.zeus.common.ExecutionInstruction;
import io.dalbero.zeus.common.LeverageConfig;
import io.dalbero.zeus.common.PositionSide;
import io.dalbero.zeus.common.TradingDirection;

import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiFunction;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

@PositionScoped
@ThreadSafe
final class SizingInstructionGenerator {

  private final PositionSide side;
  private final MarketSession market;
  private final LeverageManager leverageManager;
  private final ProfileResolver profiles;
  private final Logger log;

  @Inject
  SizingInstructionGenerator(
      PositionSide side,
      MarketSession market,
      LeverageManager leverageManager,
      ProfileResolver profiles,
      @PositionScoped.Log LoggingContext loggingContext) {
    this.side = side;
    this.market = market;
    this.leverageManager = leverageManager;
    this.profiles = profiles;
    log = loggingContext.forClass(SizingInstructionGenerator.class);
  }

  /**
   * Returns null when the remainder is below the allowed minimum or no valid range exists, meaning
   * no order for now.
   */
  @Nullable
  SizingInstruction generate(
      Lots startingPositionLots,
      Lots targetPositionLots,
      Lots openOrderLots,
      Lots executedOrderLots,
      ExecutionReference reference) {

    log.info(
        "Starting lots {}, target lots {}, open order lots {}, executed order lots {}, fair price {}.",
        startingPositionLots,
        targetPositionLots,
        openOrderLots,
        executedOrderLots,
        reference.getFairPrice());

    SizingProfile profile = profiles.getSizingProfile();
    SizingRules rules = profile.getRules(market.getSymbol());

    log.info("Calculating order size against sizing profile {}.", profile.getProfileId());

    LeverageConfig leverageConfig = leverageManager.getConfig();
    // Executed lots are counted into the current position, while open-order lots are treated as
    // still pending.
    Lots currentPositionLots = startingPositionLots.add(executedOrderLots);
    AbsLots absCurrentPositionLots = currentPositionLots.abs();
    // Example: starting 10 and executed -2 give current 8; with target 0 and open orders -3,
    // remaining is 0 - (-3) - 8 = -5.
    Lots remainedLots = targetPositionLots.subtract(openOrderLots).subtract(currentPositionLots);
    AbsLots absRemainedLots = remainedLots.abs();

    Set<ExecutionInstruction> instructions = new HashSet<>();
    TradingDirection currentDir = currentPositionLots.getTradingDirection();
    TradingDirection orderDir = remainedLots.getTradingDirection();
    // An order opposite to the position that is no larger than it can only shrink it. In the
    // example, 5 ≤ 8 makes it reduce-only, but not a close.
    if (currentDir != orderDir && absRemainedLots.lte(absCurrentPositionLots)) {
      log.info("Reduce only order.");
      instructions.add(ExecutionInstruction.REDUCE_ONLY);
      // A close is flagged only when the remainder exactly cancels the current position.
      if (absRemainedLots.eq(absCurrentPositionLots)) {
        log.info("Closing position.");
        instructions.add(ExecutionInstruction.CLOSE_POSITION);
      }
    }

    Range<AbsLots> range = calculateLotsRange(rules, instructions, reference);
    // The remainder is compared against the minimum only. A remainder above the maximum is still
    // placed, cut down to the maximum.
    if (range == null || absRemainedLots.lt(range.lowerEndpoint())) {
      return null;
    }

    // Example: with a max of 3 and a remaining 5, the order is 3 lots, signed in the remainder's
    // direction.
    AbsLots absOrderLots = range.upperEndpoint().min(absRemainedLots);
    Lots orderLots = absOrderLots.withDirection(orderDir);
    log.info("New order lots {}.", orderLots);

    return new SizingInstruction(
        orderLots, side, leverageConfig, ImmutableSet.copyOf(instructions));
  }

  /**
   * The flags chosen in generate set the floor. A close needs only one lots increment. Reduce-only
   * uses the market minimum. Other orders use the profile's minimum thresholds, never below the
   * market minimum. Returns null when that floor exceeds the cap.
   */
  @Nullable
  private Range<AbsLots> calculateLotsRange(
      SizingRules rules, Set<ExecutionInstruction> instructions, ExecutionReference reference) {
    QuantityContext quantityContext = market.getContext().getQuantityContext();
    AbsLots minLots;
    if (instructions.contains(ExecutionInstruction.CLOSE_POSITION)) {
      minLots = quantityContext.getLotsIncrement();
    } else if (instructions.contains(ExecutionInstruction.REDUCE_ONLY)) {
      minLots = quantityContext.getMinLots();
    } else {
      // Minimum thresholds are combined with max and rounded up, so the strictest (largest)
      // configured minimum wins.
      minLots = calculateLotsThreshold(rules.getMin(), reference, NumericValue::max, RoundingMode.UP);
      if (minLots == null) {
        minLots = quantityContext.getMinLots();
      } else {
        minLots = minLots.max(quantityContext.getMinLots());
      }
    }
    log.info("Min order abs lots {}.", minLots);
    // Maximum thresholds are combined with min and rounded down, so the tightest cap wins for
    // every order kind.
    AbsLots maxLots = calculateLotsThreshold(rules.getMax(), reference, NumericValue::min, RoundingMode.DOWN);
    if (maxLots == null) {
      // With no max configured, the cap is the largest lots value the quantity context produces
      // from Double.MAX_VALUE.
      maxLots = quantityContext.round(Double.MAX_VALUE, RoundingMode.DOWN).naturallyAbs();
    }
    log.info("Max order abs lots {}.", maxLots);
    // A zero cap is treated as a configuration that forbids any order, so this throws instead of
    // returning null.
    if (maxLots.isZero()) {
      throw new IllegalStateException("No order can be placed");
    }
    if (minLots.gt(maxLots)) {
      return null;
    }
    return Range.closed(minLots, maxLots);
  }

  /**
   * Converts each configured threshold to absolute lots: lots, base amount, quote amount, margin
   * cost, and cost as a fraction of wallet balance or total equity. Price-based conversions use
   * the reference fair price. Returns null when none is set. Otherwise it folds the results with
   * the given operator, starting from the first one present.
   */
  @Nullable
  private AbsLots calculateLotsThreshold(
      SizingThresholds thresholds,
      ExecutionReference reference,
      BiFunction<AbsLots, AbsLots, AbsLots> operator,
      RoundingMode rounding) {

    QuantityContext quantityContext = market.getContext().getQuantityContext();

    AbsLots result = null;

    if (thresholds.getLots() != null) {
      result = quantityContext.round(thresholds.getLots(), rounding).naturallyAbs();
      log.info("Lots threshold applied: {}.", result);
    }

    if (thresholds.getBaseAmount() != null) {
      AbsBaseAmount baseAmount = quantityContext.baseAmount(thresholds.getBaseAmount()).naturallyAbs();
      log.info("BaseAmount threshold applied: {}.", baseAmount);
      AbsLots lots = baseAmount.toAbsLots(Suppliers.ofInstance(reference.getFairPrice()), rounding);
      // The first threshold found seeds the result; later ones are merged with the operator, so
      // the order of checks does not change the outcome.
      result = (result == null) ? lots : operator.apply(result, lots);
    }

    if (thresholds.getQuoteAmount() != null) {
      AbsQuoteAmount quoteAmount = quantityContext.quoteAmount(thresholds.getQuoteAmount()).naturallyAbs();
      log.info("QuoteAmount threshold applied: {}.", quoteAmount);
      AbsLots lots = quoteAmount.toAbsLots(Suppliers.ofInstance(reference.getFairPrice()), rounding);
      result = (result == null) ? lots : operator.apply(result, lots);
    }

    if (thresholds.getCostInMarginAsset() != null) {
      AbsMargin cost = Margin.of(market.getMarginAssetSymbol(), thresholds.getCostInMarginAsset()).naturallyAbs();
      log.info("CostInMarginAsset threshold applied: {}.", cost);
      AbsLots lots = cost.toAbsLots(market.getContext(), Suppliers.ofInstance(reference.getFairPrice()), rounding);
      result = (result == null) ? lots : operator.apply(result, lots);
    }

    if (thresholds.getCostToWalletBalanceRatio() != null) {
      // The ratio scales the wallet balance into a margin amount, which is then converted to lots
      // at fair price like a fixed cost.
      AbsMargin cost = reference.getWalletBalance().multiply(thresholds.getCostToWalletBalanceRatio());
      log.info("CostToWalletBalanceRatio threshold applied: {}.", cost);
      AbsLots lots = cost.toAbsLots(market.getContext(), Suppliers.ofInstance(reference.getFairPrice()), rounding);
      result = (result == null) ? lots : operator.apply(result, lots);
    }

    if (thresholds.getCostToTotalValueRatio() != null) {
      AbsMargin equity = reference.getTotalEquity().multiply(thresholds.getCostToTotalValueRatio());
      log.info("CostToTotalValueRatio threshold applied: {}.", equity);
      AbsLots lots = equity.toAbsLots(market.getContext(), Suppliers.ofInstance(reference.getFairPrice()), rounding);
      result = (result == null) ? lots : operator.apply(result, lots);
    }

    return result;
  }
}
