/*
 * Validates a target position size against the position rules that the profile holds for this
 * exchange and canonical market. The absolute target lots are checked as an upper bound against a
 * lot cap, a value cap and a value-to-equity ratio, using the reference's total equity and fair
 * price. The rules are read from the profile on each call rather than kept, and a violation or a
 * missing threshold surfaces as one of the declared exceptions.
 */
package io.dalbero.viper.execution.position;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.portfolio.ProfileResolver;
import io.dalbero.viper.execution.profile.common.BadLotsException;
import io.dalbero.viper.execution.profile.common.LotsThresholds;
import io.dalbero.viper.execution.profile.position.SubscribedPositionProfile;
import io.dalbero.viper.execution.profile.position.SubscribedPositionRules;
import io.dalbero.zeus.MarketId;
import io.dalbero.zeus.client.context.market.quantity.Lots;
import io.dalbero.zeus.client.session.exchange.MarketSession;

import javax.annotation.concurrent.Immutable;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PositionScoped
@Immutable
final class PositionRiskChecker {

    private static final Logger log = LoggerFactory.getLogger(PositionRiskChecker.class);

    private final MarketId marketId;
    private final CanonicalMarketSymbol cMarketSymbol;
    private final MarketSession market;
    private final ProfileResolver profiles;

    @Inject
    PositionRiskChecker(
            MarketId marketId,
            CanonicalMarketSymbol cMarketSymbol,
            MarketSession market,
            ProfileResolver profiles) {
        this.marketId = marketId;
        this.cMarketSymbol = cMarketSymbol;
        this.market = market;
        this.profiles = profiles;
    }

    /**
     * Only the absolute size is checked, so a target of -5 lots is held to the same caps as +5.
     */
    void check(Lots targetLots, ExecutionReference reference)
            throws MissingPositionThresholdException, BadLotsException {
        SubscribedPositionProfile profile = profiles.getPositionProfile();
        SubscribedPositionRules rules = profile.getRules(marketId.getExchangeId(), cMarketSymbol);

        log.info("Checking target position lots {} against position rules {}.", targetLots, rules);

        new LotsThresholds()
                .setAbsLots(rules.getAbsLots())
                .setAbsValue(rules.getAbsValue())
                .setAbsValueToEquityRatio(rules.getAbsLeverage())
                .asUpperBound()
                .setEquity(reference.equity().totalEquity())
                .setPrice(reference::fairPrice)
                .setContext(market.getContext())
                .check(targetLots.abs());
    }
}
