/*
 * Immutable value that identifies a canonical market by symbol, market type and quote asset. It is
 * the key under which market info is stored and looked up.
 */
package io.dalbero.viper.execution.mapping;

import com.google.common.base.Joiner;

import io.dalbero.zeus.AssetSymbol;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class CanonicalMarketId {

    private final CanonicalMarketSymbol canonicalMarketSymbol;
    private final MarketType marketType;
    private final AssetSymbol quoteAssetSymbol;

    private CanonicalMarketId(
        CanonicalMarketSymbol canonicalMarketSymbol,
        MarketType marketType,
        AssetSymbol quoteAssetSymbol
    ) {
        this.canonicalMarketSymbol = canonicalMarketSymbol;
        this.marketType = marketType;
        this.quoteAssetSymbol = quoteAssetSymbol;
    }

    public static CanonicalMarketId of(
        CanonicalMarketSymbol canonicalMarketSymbol,
        MarketType marketType,
        AssetSymbol quoteAssetSymbol
    ) {
        return new CanonicalMarketId(canonicalMarketSymbol, marketType, quoteAssetSymbol);
    }

    public CanonicalMarketSymbol getCanonicalMarketSymbol() {
        return canonicalMarketSymbol;
    }

    public MarketType getMarketType() {
        return marketType;
    }

    public AssetSymbol getQuoteAssetSymbol() {
        return quoteAssetSymbol;
    }

    /**
     * Equality covers all three parts, so the same symbol with a different type or quote asset
     * counts as a different market. marketType is compared by identity because it is an enum.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CanonicalMarketId that = (CanonicalMarketId) o;
        return (
            canonicalMarketSymbol.equals(that.canonicalMarketSymbol)
                && marketType == that.marketType
                && quoteAssetSymbol.equals(that.quoteAssetSymbol)
        );
    }

    @Override
    public int hashCode() {
        // Hashes the same three parts that equals compares, which keeps the class consistent as a
        // map key.
        return Objects.hash(canonicalMarketSymbol, marketType, quoteAssetSymbol);
    }

    @Override
    public String toString() {
        // Joins the parts' string forms with ':' in the order symbol, type, quote.
        return Joiner.on(':').join(canonicalMarketSymbol, marketType, quoteAssetSymbol);
    }
}
