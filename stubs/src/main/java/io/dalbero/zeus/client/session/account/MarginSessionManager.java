// Stand-in for io.dalbero.zeus.client.session.account.MarginSessionManager (the maker's exchange gateway client).
package io.dalbero.zeus.client.session.account;

import io.dalbero.zeus.AssetSymbol;

public interface MarginSessionManager {

    MarginSession getMargin(AssetSymbol marginAssetSymbol);
}
