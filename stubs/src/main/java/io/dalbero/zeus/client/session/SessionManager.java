// Stand-in for io.dalbero.zeus.client.session.SessionManager (the maker's exchange gateway client): the entry to an
// in-memory exchange read from a YAML file (see stubs/exchange.yml).
package io.dalbero.zeus.client.session;

import static java.util.Objects.requireNonNull;

import io.dalbero.zeus.AccountId;
import io.dalbero.zeus.ExchangeId;
import io.dalbero.zeus.client.session.account.AccountSession;
import io.dalbero.zeus.client.session.exchange.ExchangeSession;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the exchanges and accounts once; each market re-reads its own entry of the file when refreshed.
 */
@ThreadSafe
public final class SessionManager {

    private static final Logger log = LoggerFactory.getLogger(SessionManager.class);

    private final Map<ExchangeId, ExchangeSession> exchanges = new HashMap<>();
    private final Map<AccountId, AccountSession> accounts = new HashMap<>();

    public SessionManager(Path exchangeYml) {
        ExchangeYml yml = ExchangeYml.load(exchangeYml);
        yml.exchanges.forEach((id, exchange) ->
            exchanges.put(ExchangeId.of(id), new ExchangeSession(exchangeYml, ExchangeId.of(id), exchange)));
        for (ExchangeYml.Account account : yml.accounts) {
            AccountId accountId = AccountId.of(account.exchange, account.account);
            accounts.put(accountId, new AccountSession(accountId, getExchangeSession(accountId.getExchangeId()), account));
        }
        log.info("Loaded exchanges {} and accounts {} from {}.", exchanges.keySet(), accounts.keySet(), exchangeYml);
    }

    public ExchangeSession getExchangeSession(ExchangeId exchangeId) {
        return requireNonNull(exchanges.get(exchangeId), () -> "Unknown exchange " + exchangeId);
    }

    public AccountSession getAccountSession(AccountId accountId) {
        return requireNonNull(accounts.get(accountId), () -> "Unknown account " + accountId);
    }
}
