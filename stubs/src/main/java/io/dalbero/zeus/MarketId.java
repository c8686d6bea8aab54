// Stand-in for io.dalbero.zeus.MarketId (the maker's exchange client): a market on one exchange.
package io.dalbero.zeus;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class MarketId {

    private final ExchangeId exchangeId;
    private final MarketSymbol marketSymbol;

    private MarketId(ExchangeId exchangeId, MarketSymbol marketSymbol) {
        this.exchangeId = exchangeId;
        this.marketSymbol = marketSymbol;
    }

    public static MarketId of(ExchangeId exchangeId, MarketSymbol marketSymbol) {
        return new MarketId(exchangeId, marketSymbol);
    }

    public ExchangeId getExchangeId() {
        return exchangeId;
    }

    public MarketSymbol getMarketSymbol() {
        return marketSymbol;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof MarketId that && exchangeId.equals(that.exchangeId) && marketSymbol.equals(that.marketSymbol);
    }

    @Override
    public int hashCode() {
        return Objects.hash(exchangeId, marketSymbol);
    }

    @Override
    public String toString() {
        return exchangeId + ":" + marketSymbol;
    }
}
