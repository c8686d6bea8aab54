/*
 * Selects markets by an exact exchange id and a glob over the canonical market symbol. A filter is
 * written as exchange:glob, and toString gives the same form back.
 */
package io.dalbero.viper.execution.profile.common;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.utils.Glob;
import io.dalbero.zeus.ExchangeId;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class MarketFilter {

    private static final char SEPARATOR = ':';

    private final ExchangeId exchangeId;
    private final Glob marketSymbolGlob;
    /**
     * Built on the first toString call and reused after that. Both parts it joins are final.
     */
    private String cachedString;

    public MarketFilter(ExchangeId exchangeId, Glob marketSymbolGlob) {
        this.exchangeId = exchangeId;
        this.marketSymbolGlob = marketSymbolGlob;
    }

    /**
     * The text must contain exactly one colon. For example, "ex:ABC*" parses, while "ex" and
     * "ex:a:b" throw IllegalArgumentException with the text as the message.
     */
    public static MarketFilter fromString(String text) {
        List<String> split = Splitter.on(SEPARATOR).splitToList(text);
        if (split.size() != 2) {
            throw new IllegalArgumentException(text);
        }
        return new MarketFilter(ExchangeId.of(split.get(0)), new Glob(split.get(1)));
    }

    /**
     * Both parts must match. A glob that matches every symbol still accepts only its own exchange.
     */
    public boolean accepts(ExchangeId exchangeId, CanonicalMarketSymbol cMarketSymbol) {
        return this.exchangeId.equals(exchangeId)
            && marketSymbolGlob.matches(cMarketSymbol.getStringValue());
    }

    @Override
    public String toString() {
        if (cachedString == null) {
            cachedString = Joiner.on(SEPARATOR).join(
                exchangeId,
                marketSymbolGlob
            );
        }
        return cachedString;
    }
}
