/*
 * Root shape of a symbols YAML file: the market entries listed under markets, an empty list when
 * the key is absent.
 */
package io.dalbero.viper.execution.mapping;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class ExchangeSymbolYml {

    public List<CanonicalMarketInfo.Yml> markets = new ArrayList<>();
}
