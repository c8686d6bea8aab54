// Stand-in for io.dalbero.zeus.client.session.account.MarginSession (the maker's exchange gateway client): one margin
// asset of an account of the in-memory exchange.
package io.dalbero.zeus.client.session.account;

import io.dalbero.zeus.AssetSymbol;
import io.dalbero.zeus.client.context.Margin;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class MarginSession {

    private final AssetSymbol marginAssetSymbol;
    private final double equity;
    private final PositionSessionManager positionSessionManager;

    MarginSession(AssetSymbol marginAssetSymbol, double equity, PositionSessionManager positionSessionManager) {
        this.marginAssetSymbol = marginAssetSymbol;
        this.equity = equity;
        this.positionSessionManager = positionSessionManager;
    }

    public AssetSymbol getMarginAssetSymbol() {
        return marginAssetSymbol;
    }

    public Margin getEquity() {
        return Margin.of(marginAssetSymbol, equity);
    }

    public PositionSessionManager getPositionSessionManager() {
        return positionSessionManager;
    }
}
