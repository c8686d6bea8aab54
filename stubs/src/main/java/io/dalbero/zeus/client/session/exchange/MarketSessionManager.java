// Stand-in for io.dalbero.zeus.client.session.exchange.MarketSessionManager (the maker's exchange gateway client).
package io.dalbero.zeus.client.session.exchange;

import io.dalbero.zeus.MarketSymbol;

public interface MarketSessionManager {

    MarketSession getMarket(MarketSymbol marketSymbol);
}
