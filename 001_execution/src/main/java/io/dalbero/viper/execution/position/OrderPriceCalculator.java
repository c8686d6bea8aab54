/*
 * Chooses the limit price for a position's next order from the top of the order book and the fair
 * price in the execution reference. calculateNewOrderPrice first decides whether the order takes
 * liquidity. A taker order is priced at the opposite touch; a maker order is priced on its own
 * side of the book. Both paths round through the market's price context. An empty book side, or a
 * missing maker threshold on the maker path, makes the calculation throw instead of returning a
 * price.
 */
package io.dalbero.viper.execution.position;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.portfolio.ProfileResolver;
import io.dalbero.viper.execution.profile.pricing.SubscribedPricingProfile;
import io.dalbero.viper.execution.profile.pricing.SubscribedPricingRules;
import io.dalbero.zeus.MarketId;
import io.dalbero.zeus.client.context.market.price.Price;
import io.dalbero.zeus.client.context.market.price.PriceContext;
import io.dalbero.zeus.client.context.market.price.RoundedPrice;
import io.dalbero.zeus.client.session.exchange.MarketSession;
import io.dalbero.zeus.common.OrderBookSnapshot;
import io.dalbero.zeus.common.PositionExpectation;
import io.dalbero.zeus.common.TradingDirection;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

import static java.math.RoundingMode.DOWN;
import static java.math.RoundingMode.UP;

@PositionScoped
@ThreadSafe
final class OrderPriceCalculator {

    private final MarketId marketId;
    private final CanonicalMarketSymbol cMarketSymbol;
    private final MarketSession market;
    private final ProfileResolver profiles;

    @Inject
    OrderPriceCalculator(
        MarketId marketId,
        CanonicalMarketSymbol cMarketSymbol,
        MarketSession market,
        ProfileResolver profiles
    ) {
        this.marketId = marketId;
        this.cMarketSymbol = cMarketSymbol;

        this.market = market;
        this.profiles = profiles;
    }

    RoundedPrice calculateNewOrderPrice(
        OrderSizeDetails size,
        OrderBookSnapshot snapshot,
        ExecutionReference reference
    ) {
        // Pricing rules are resolved per exchange and canonical symbol on every call, and the
        // direction comes from the sign of the order's lots.
        SubscribedPricingProfile profile = profiles.getPricingProfile();
        SubscribedPricingRules rules = profile.getRules(marketId.getExchangeId(), cMarketSymbol);
        TradingDirection direction = size.getLots().getTradingDirection();
        boolean taking = isTakingLiquidity(size, snapshot, rules, reference);
        if (taking) {
            return calculateTakerPrice(direction, snapshot);
        } else {
            return calculateMakerPrice(direction, snapshot, rules, reference);
        }
    }

    private boolean isTakingLiquidity(
        OrderSizeDetails size,
        OrderBookSnapshot snapshot,
        SubscribedPricingRules rules,
        ExecutionReference reference
    ) {
        // Closing orders always cross the spread, which pairs with the immediate-or-cancel time in
        // force that OrderSizeDetails gives them.
        if (size.getMetadata().getPositionExpectation() == PositionExpectation.CLOSE_POSITION) {
            return true;
        }

        // The advantage is applied as a fraction of fair price. A missing, zero or negative value
        // turns off discretionary taking, so only closes take.
        Double minAdvantage = rules.getMinTakerAdvantagePct();
        if (minAdvantage == null || minAdvantage <= 0.0) {
            return false;
        }

        TradingDirection direction = size.getLots().getTradingDirection();
        switch (direction) {
            case LONG: {
                Price ask = getTopAsk(snapshot);
                // Example: fair 100.00 and advantage 0.01 give a cap of 99.00, so a buy takes only
                // when the best ask is at or below 99.00. The SHORT branch mirrors this with a
                // floor of 101.00 on the best bid.
                Price max = reference.fairPrice().multiply(1.0 - minAdvantage);
                return ask.lte(max);
            }
            case SHORT: {
                Price bid = getTopBid(snapshot);
                Price min = reference.fairPrice().multiply(1.0 + minAdvantage);
                return bid.gte(min);
            }
            default: {
                return false;
            }
        }
    }

    private RoundedPrice calculateMakerPrice(TradingDirection direction, OrderBookSnapshot snapshot, SubscribedPricingRules rules, ExecutionReference reference) {
        PriceContext context = market.getContext().getPriceContext();
        // This rule caps how far a maker price may sit past fair. Zero is accepted and pins the
        // cap to fair; null or negative throws.
        Double maxDisadvantage = rules.getMaxMakerDisadvantagePct();
        if (maxDisadvantage == null || maxDisadvantage < 0.0) {
            throw new MissingOrderPriceThresholdException(marketId);
        }
        switch (direction) {
            case LONG: {
                // The bid is rounded down to the tick grid and raised one tick only if that stays
                // strictly below the best ask, so the order does not cross. With tick 0.01, bid
                // 99.95 and ask 100.00 give 99.96, while bid 99.99 and ask 100.00 keep 99.99.
                RoundedPrice rBid = context.round(getTopBid(snapshot), DOWN);
                RoundedPrice plusOne = rBid.addMinTickSize();

                rBid = plusOne.toPrice().lt(getTopAsk(snapshot)) ? plusOne : rBid;

                // The bid is then capped at fair times one plus the disadvantage, rounded down.
                // For example, fair 99.90 with disadvantage 0 turns 99.96 into 99.90.
                Price max = reference.fairPrice().multiply(1.0 + maxDisadvantage);
                return rBid.getRawValue() > max.getRawValue()
                    ? context.round(max, DOWN)
                    : rBid;
            }
            case SHORT: {
                // Mirror of the LONG case: the ask is rounded up, lowered one tick if that stays
                // above the best bid, and floored at fair times one minus the disadvantage,
                // rounded up.
                RoundedPrice rAsk = context.round(getTopAsk(snapshot), UP);
                RoundedPrice minusOne = rAsk.subtractMinTickSize();

                rAsk = minusOne.toPrice().gt(getTopBid(snapshot)) ? minusOne : rAsk;

                Price min = reference.fairPrice().multiply(1.0 - maxDisadvantage);
                return rAsk.getRawValue() < min.getRawValue()
                    ? context.round(min, UP)
                    : rAsk;
            }
            default:
                throw new IllegalStateException(direction.name());
        }
    }

    private RoundedPrice calculateTakerPrice(TradingDirection direction, OrderBookSnapshot snapshot) {
        PriceContext context = market.getContext().getPriceContext();
        switch (direction) {
            // A buy takes the best ask rounded up and a sell takes the best bid rounded down, so
            // rounding never leaves the price short of the touch.
            case LONG:
                return context.round(getTopAsk(snapshot), UP);
            case SHORT:
                return context.round(getTopBid(snapshot), DOWN);
            default:
                throw new IllegalStateException(direction.name());
        }
    }

    /**
     * Entry 0 of each side is treated as the best level. An empty side throws a RuntimeException
     * whose message is the market symbol.
     */
    private static Price getTopAsk(OrderBookSnapshot snapshot) {
        if (snapshot.getAskCount() <= 0) {
            throw new RuntimeException(snapshot.getMarketSymbol());
        }
        return Price.of(snapshot.getMarketSymbol(), snapshot.getAsk(0).getPrice());
    }

    private static Price getTopBid(OrderBookSnapshot snapshot) {
        if (snapshot.getBidCount() <= 0) {
            throw new RuntimeException(snapshot.getMarketSymbol());
        }
        return Price.of(snapshot.getMarketSymbol(), snapshot.getBid(0).getPrice());
    }
}
