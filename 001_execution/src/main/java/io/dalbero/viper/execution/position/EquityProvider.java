/*
 * Computes the equity a position executes against, using the margin rules that the profile assigns
 * to this account's exchange and the canonical market symbol. getEquity picks a margin session,
 * reads its equity, adds an optional configured offset and packs all parts into an Equity record.
 * Nothing is cached: each call re-reads the profile and the session, so rule changes apply on the
 * next call.
 */
package io.dalbero.viper.execution.position;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.portfolio.ProfileResolver;
import io.dalbero.zeus.client.context.Margin;
import io.dalbero.zeus.client.session.account.AccountSession;
import io.dalbero.zeus.client.session.account.MarginSession;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PositionScoped
@ThreadSafe
final class EquityProvider {

    private static final Logger log = LoggerFactory.getLogger(EquityProvider.class);

    private final AccountSession accountSession;
    private final MarginSession marginSession;
    private final CanonicalMarketSymbol canonicalMarketSymbol;
    private final ProfileResolver profiles;

    @Inject
    EquityProvider(
        AccountSession accountSession,
        MarginSession marginSession,
        CanonicalMarketSymbol canonicalMarketSymbol,
        ProfileResolver profiles) {
        this.accountSession = accountSession;
        this.marginSession = marginSession;
        this.canonicalMarketSymbol = canonicalMarketSymbol;
        this.profiles = profiles;
    }

    Equity getEquity() {
        var exchangeId = accountSession.getAccountId().getExchangeId();
        var profile = profiles.getMarginProfile();
        var rules = profile.getRules(exchangeId, canonicalMarketSymbol);

        var marginAssetSymbol = rules.getUseVirtualMargin();
        // A local copy is switched instead of the field, so a virtual-margin override applies to
        // this call only and never replaces the shared injected session.
        var marginSession = this.marginSession;
        if (marginAssetSymbol != null) {
            log.info("Using virtual margin: {}.", marginAssetSymbol);
            marginSession = accountSession.getMarginSessionManager().getMargin(marginAssetSymbol);
        } else {
            marginAssetSymbol = marginSession.getMarginAssetSymbol();
        }

        var accountEquity = marginSession.getEquity();
        // A null or 0.0 offset yields Margin.zero() with no symbol; otherwise the offset is in the
        // chosen margin asset, so with equity 1000 and offset -200 the sum is 800 before
        // naturallyAbs.
        var equityOffset =
            rules.getEquityOffset() == null || rules.getEquityOffset().doubleValue() == 0.0
                ? Margin.zero()
                : Margin.of(marginAssetSymbol, rules.getEquityOffset().doubleValue());
        if (!equityOffset.isZero()) {
            log.info("Applying equity offset {}.", equityOffset);
        }

        var totalEquity = accountEquity.add(equityOffset).naturallyAbs();
        return new Equity(marginAssetSymbol, accountEquity, equityOffset, totalEquity);
    }
}
