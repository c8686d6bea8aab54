// Stand-in for io.dalbero.zeus.client.session.exchange.ExchangeSession (the maker's exchange gateway client): one
// exchange of the in-memory exchange file.
package io.dalbero.zeus.client.session.exchange;

import static java.util.Objects.requireNonNull;

import io.dalbero.zeus.ExchangeId;
import io.dalbero.zeus.MarketSymbol;
import io.dalbero.zeus.client.session.ExchangeYml;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public final class ExchangeSession {

    private final Map<MarketSymbol, MarketSession> markets = new HashMap<>();

    public ExchangeSession(Path file, ExchangeId exchangeId, ExchangeYml.Exchange yml) {
        yml.markets.forEach((symbol, market) ->
            markets.put(MarketSymbol.of(symbol), new MarketSession(file, exchangeId, MarketSymbol.of(symbol), market)));
    }

    public MarketSessionManager getMarketSessionManager() {
        return symbol -> requireNonNull(markets.get(symbol), () -> "Unknown market " + symbol);
    }
}
