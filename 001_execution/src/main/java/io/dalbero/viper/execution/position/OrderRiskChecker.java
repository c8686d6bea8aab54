/*
 * Gates a placement instruction against a notional-size limit before it is sent. Orders that may
 * open or grow a position are sized in absolute lots. They are checked against the order rules'
 * maximum ratio of value to equity, using the reference's total equity and fair price. Reduce-only
 * and close orders bypass the check, and the rules are looked up per exchange and canonical symbol
 * on each call.
 */
package io.dalbero.viper.execution.position;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.portfolio.ProfileResolver;
import io.dalbero.viper.execution.profile.common.LotsThresholds;
import io.dalbero.viper.execution.profile.order.SubscribedOrderProfile;
import io.dalbero.viper.execution.profile.order.SubscribedOrderRules;
import io.dalbero.zeus.MarketId;
import io.dalbero.zeus.client.context.market.quantity.AbsLots;
import io.dalbero.zeus.client.context.market.quantity.QuantityContext;
import io.dalbero.zeus.client.session.exchange.MarketSession;
import io.dalbero.zeus.common.OrderSpec;
import io.dalbero.zeus.common.Orders;
import io.dalbero.zeus.common.PositionExpectation;
import io.dalbero.zeus.exchange.PlaceOrderInstruction;
import io.dalbero.zeus.exchange.PlaceOrderMetadata;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PositionScoped
@ThreadSafe
final class OrderRiskChecker {

    private static final Logger log = LoggerFactory.getLogger(OrderRiskChecker.class);

    private final MarketId marketId;
    private final CanonicalMarketSymbol cMarketSymbol;
    private final MarketSession market;
    private final ProfileResolver profiles;

    @Inject
    OrderRiskChecker(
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

    void check(
        PlaceOrderInstruction instruction,
        ExecutionReference reference
    ) throws OrderRiskException {
        PlaceOrderMetadata metadata = instruction.getMetadata();
        PositionExpectation expectation = metadata.getPositionExpectation();
        // Only exposure-reducing expectations are exempt; every other expectation, including an
        // unset one, goes through the ratio check.
        if (expectation == PositionExpectation.REDUCE_ONLY || expectation == PositionExpectation.CLOSE_POSITION) {
            return;
        }

        OrderSpec spec = instruction.getOrderSpec();
        QuantityContext context = market.getContext().getQuantityContext();
        // The lots are rounded with the market's quantity context and made absolute, so buys and
        // sells are held to the same bound.
        AbsLots absLots = context.roundedLots(spec.getLots()).abs();

        SubscribedOrderProfile profile = profiles.getOrderProfile();
        SubscribedOrderRules rules = profile.getRules(marketId.getExchangeId(), cMarketSymbol);

        log.info("Checking order {} against rules {}.", Orders.toString(spec), rules);

        // The ratio is set as an upper bound. Equity is read from the reference up front, while
        // fair price is passed as a supplier and read only when the threshold asks for it.
        new LotsThresholds()
            .setAbsValueToEquityRatio(rules.getAbsValueToEquityRatio())
            .asUpperBound()
            .setEquity(reference.equity().totalEquity())
            .setPrice(reference::fairPrice)
            .setContext(market.getContext())
            .check(absLots);
    }
}
