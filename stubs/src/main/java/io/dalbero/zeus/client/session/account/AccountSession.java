// Stand-in for io.dalbero.zeus.client.session.account.AccountSession (the maker's exchange gateway client): one
// account of the in-memory exchange file.
package io.dalbero.zeus.client.session.account;

import io.dalbero.zeus.AccountId;
import io.dalbero.zeus.AssetSymbol;
import io.dalbero.zeus.MarketSymbol;
import io.dalbero.zeus.client.session.ExchangeYml;
import io.dalbero.zeus.client.session.exchange.ExchangeSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Equity per margin asset and starting position lots per market come from the file; an asset or market the file
 * leaves out starts at zero. Positions are per market, whichever margin session reaches them.
 */
@ThreadSafe
public final class AccountSession {

    private static final Logger log = LoggerFactory.getLogger(AccountSession.class);

    private final AccountId accountId;
    private final ExchangeSession exchange;
    private final ExchangeYml.Account yml;
    private final Map<AssetSymbol, MarginSession> margins = new ConcurrentHashMap<>();
    private final Map<MarketSymbol, PositionSession> positions = new ConcurrentHashMap<>();
    private final Map<String, String> settings = new ConcurrentHashMap<>();

    public AccountSession(AccountId accountId, ExchangeSession exchange, ExchangeYml.Account yml) {
        this.accountId = accountId;
        this.exchange = exchange;
        this.yml = yml;
    }

    public AccountId getAccountId() {
        return accountId;
    }

    public void updateSettings(Map<String, String> settings) {
        this.settings.putAll(settings);
        log.info("Account {} settings updated with {}, now {}.", accountId, settings, this.settings);
    }

    public MarginSessionManager getMarginSessionManager() {
        return asset -> margins.computeIfAbsent(asset, a ->
            new MarginSession(a, yml.equity.getOrDefault(a.getStringValue(), 0.0), this::getPosition));
    }

    private PositionSession getPosition(MarketSymbol marketSymbol) {
        return positions.computeIfAbsent(marketSymbol, symbol -> new PositionSession(
            accountId,
            exchange.getMarketSessionManager().getMarket(symbol),
            yml.positions.getOrDefault(symbol.getStringValue(), 0.0)));
    }
}
