/*
 * Immutable record that pairs a canonical market id with the exchange's own market symbol and the
 * base asset, built from one YAML market entry.
 */
package io.dalbero.viper.execution.mapping;

import io.dalbero.zeus.AssetSymbol;
import io.dalbero.zeus.MarketSymbol;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@Immutable
public final class CanonicalMarketInfo {

    private final CanonicalMarketId canonicalMarketId;
    private final MarketSymbol marketSymbol;
    private final AssetSymbol baseAssetSymbol;

    private CanonicalMarketInfo(
        CanonicalMarketId canonicalMarketId,
        MarketSymbol marketSymbol,
        AssetSymbol baseAssetSymbol
    ) {
        this.canonicalMarketId = canonicalMarketId;
        this.marketSymbol = marketSymbol;
        this.baseAssetSymbol = baseAssetSymbol;
    }

    /**
     * MarketType.valueOf needs type to match an enum constant name exactly, case included, and
     * throws IllegalArgumentException otherwise, so a single bad entry makes the conversion fail.
     */
    static CanonicalMarketInfo forYml(Yml yml) {
        return new CanonicalMarketInfo(
            CanonicalMarketId.of(
                CanonicalMarketSymbol.of(yml.canonical_symbol),
                MarketType.valueOf(yml.type),
                AssetSymbol.of(yml.quote)
            ),
            MarketSymbol.of(yml.exchange_symbol),
            AssetSymbol.of(yml.base)
        );
    }

    public CanonicalMarketId getCanonicalMarketId() {
        return canonicalMarketId;
    }

    public MarketSymbol getMarketSymbol() {
        return marketSymbol;
    }

    public AssetSymbol getBaseAssetSymbol() {
        return baseAssetSymbol;
    }

    /**
     * Plain holder filled by the YAML loader; its field names match the keys of a market entry.
     */
    @NotThreadSafe
    public static final class Yml {

        public String exchange_symbol;
        public String canonical_symbol;
        public String type;
        public String base;
        public String quote;
    }
}
