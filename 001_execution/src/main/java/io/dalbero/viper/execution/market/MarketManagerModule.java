/*
 * Guice module for one market's child injector. It binds MarketScoped to a singleton scope so each
 * market-scoped object is built once per injector. It also provides the market symbol, market,
 * leverage and margin sessions, and a logging context tagged with the symbol. `setMarketSymbol`
 * must be called before the injector is made, since every provider reads that field.
 */
package io.dalbero.viper.execution.market;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.internal.SingletonScope;

import io.dalbero.timbersaw.LoggingContext;
import io.dalbero.viper.execution.portfolio.PortfolioScoped;
import io.dalbero.zeus.MarketSymbol;
import io.dalbero.zeus.client.session.account.AccountSession;
import io.dalbero.zeus.client.session.account.LeverageSession;
import io.dalbero.zeus.client.session.account.MarginSession;
import io.dalbero.zeus.client.session.exchange.ExchangeSession;
import io.dalbero.zeus.client.session.exchange.MarketSession;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class MarketManagerModule extends AbstractModule {

  private MarketSymbol marketSymbol;

  public MarketManagerModule setMarketSymbol(MarketSymbol marketSymbol) {
    this.marketSymbol = marketSymbol;
    return this;
  }

  @Override
  protected void configure() {
    // A fresh SingletonScope per module instance means each market's child injector keeps its own
    // instances.
    bindScope(MarketScoped.class, new SingletonScope());
  }

  @Provides
  @MarketScoped
  MarketSymbol providesMarketSymbol() {
    return marketSymbol;
  }

  @Provides
  @MarketScoped
  MarketSession providesMarketSession(ExchangeSession exchangeSession) {
    return exchangeSession.getMarketSessionManager().getMarket(marketSymbol);
  }

  @Provides
  LeverageSession providesLeverageSession(AccountSession accountSession) {
    return accountSession.getLeverageSessionManager().getLeverageSession(marketSymbol);
  }

  @Provides
  @MarketScoped
  MarginSession providesMarginSession(AccountSession accountSession, MarketSession marketSession) {
    // The margin session is picked by the market's margin asset, not by the market symbol.
    return accountSession.getMarginSessionManager().getMargin(marketSession.getMarginAssetSymbol());
  }

  @Provides
  @MarketScoped
  @MarketScoped.Log
  LoggingContext providesContextLogger(@PortfolioScoped.Log LoggingContext loggingContext) {
    // Extends the portfolio's logging context with a `local_ticker_id` tag holding this market's
    // symbol.
    return loggingContext
        .toBuilder()
        .addTag("local_ticker_id", marketSymbol.getStringValue())
        .build();
  }
}
