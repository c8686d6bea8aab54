// Stand-in for io.dalbero.zeus.client.session.account.PositionSessionManager (the maker's exchange gateway client).
package io.dalbero.zeus.client.session.account;

import io.dalbero.zeus.MarketSymbol;

public interface PositionSessionManager {

    PositionSession getPosition(MarketSymbol marketSymbol);
}
