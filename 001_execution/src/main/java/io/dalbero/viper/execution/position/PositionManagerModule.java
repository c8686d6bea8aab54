/*
 * Guice module that builds the per-position object graph. PositionScoped is bound to singleton
 * scope, so each injector built with this module holds one instance of each scoped binding. The
 * market id is resolved from the canonical symbol and the market profile; the MarketSession
 * follows from it, the MarginSession is keyed by that market's margin asset, the PositionSession
 * comes from the margin, and the order manager and position stream come from the position.
 * setCanonicalMarketSymbol must be called before the injector is created, since several providers
 * read it.
 */
package io.dalbero.viper.execution.position;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.internal.SingletonScope;

import io.dalbero.viper.execution.experiment.UniverseModule;
import io.dalbero.viper.execution.mapping.CanonicalMarketId;
import io.dalbero.viper.execution.mapping.CanonicalMarketInfo;
import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.mapping.MappingService;
import io.dalbero.viper.execution.mapping.MarketType;
import io.dalbero.viper.execution.portfolio.PortfolioScoped;
import io.dalbero.viper.execution.portfolio.ProfileResolver;
import io.dalbero.viper.execution.profile.market.SubscribedMarketProfile;
import io.dalbero.viper.execution.profile.market.SubscribedMarketRules;
import io.dalbero.viper.execution.utils.LoggingContext;
import io.dalbero.zeus.AccountId;
import io.dalbero.zeus.AssetSymbol;
import io.dalbero.zeus.ExchangeId;
import io.dalbero.zeus.MarketId;
import io.dalbero.zeus.MarketSymbol;
import io.dalbero.zeus.client.session.account.AccountSession;
import io.dalbero.zeus.client.session.account.MarginSession;
import io.dalbero.zeus.client.session.account.OrderSessionManager;
import io.dalbero.zeus.client.session.account.PositionSession;
import io.dalbero.zeus.client.session.account.PositionStream;
import io.dalbero.zeus.client.session.exchange.ExchangeSession;
import io.dalbero.zeus.client.session.exchange.MarketSession;
import io.dalbero.zeus.common.PositionSide;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class PositionManagerModule extends AbstractModule {

    /**
     * Read by several providers; it stays null if the setter is never called.
     */
    private CanonicalMarketSymbol canonicalMarketSymbol;

    public PositionManagerModule setCanonicalMarketSymbol(CanonicalMarketSymbol canonicalMarketSymbol) {
        this.canonicalMarketSymbol = canonicalMarketSymbol;
        return this;
    }

    @Override
    protected void configure() {
        install(new UniverseModule());
        // Each injector gets its own singleton instances for bindings annotated with
        // PositionScoped.
        bindScope(PositionScoped.class, new SingletonScope());
    }

    @Provides
    @PositionScoped
    CanonicalMarketSymbol providesMarketSymbol() {
        return canonicalMarketSymbol;
    }

    @Provides
    @PositionScoped
    MarketId providesMarketId(
            AccountId accountId, ProfileResolver profiles, MappingService mappingService) {
        SubscribedMarketProfile profile = profiles.getMarketProfile();
        SubscribedMarketRules rules = profile.getRules();
        MarketType marketType = rules.getMarketType();
        AssetSymbol quoteAssetSymbol = rules.getQuoteAssetSymbol();
        ExchangeId exchangeId = accountId.getExchangeId();

        CanonicalMarketId canonicalMarketId =
                CanonicalMarketId.of(canonicalMarketSymbol, marketType, quoteAssetSymbol);
        CanonicalMarketInfo marketInfo = mappingService.getMarketInfo(exchangeId, canonicalMarketId);
        if (marketInfo == null) {
            MarketSymbol marketSymbol = MarketSymbol.of(canonicalMarketSymbol.getStringValue());
            return MarketId.of(exchangeId, marketSymbol);
        }

        return MarketId.of(exchangeId, marketInfo.getMarketSymbol());
    }

    @Provides
    @PositionScoped
    MarginSession providesMarginSession(AccountSession accountSession, MarketSession marketSession) {
        return accountSession.getMarginSessionManager().getMargin(marketSession.getMarginAssetSymbol());
    }

    @Provides
    @PositionScoped
    MarketSession providesMarketSession(MarketId marketId, ExchangeSession exchangeSession) {
        return exchangeSession.getMarketSessionManager().getMarket(marketId.getMarketSymbol());
    }

    @Provides
    @PositionScoped
    PositionSession providesPositionSession(MarketId marketId, MarginSession marginSession) {
        return marginSession.getPositionSessionManager().getPosition(marketId.getMarketSymbol());
    }

    @Provides
    @PositionScoped
    OrderSessionManager providesOrderSessionManager(PositionSession positionSession) {
        return positionSession.getOrderSessionManager();
    }

    /**
     * Being scoped, only one stream is created per injector.
     */
    @Provides
    @PositionScoped
    PositionStream providesPositionStream(PositionSession positionSession) {
        return positionSession.newPositionStream();
    }

    @Provides
    @PositionScoped
    @PositionScoped.Log
    LoggingContext providesContextLogger(
            MarginSession margin,
            @PortfolioScoped.Log LoggingContext loggingContext) {
        AssetSymbol marginAssetSymbol = margin.getMarginAssetSymbol();
        return loggingContext
                .toBuilder()
                .addTag("margin_asset", marginAssetSymbol.getStringValue())
                .addTag("market", canonicalMarketSymbol.getStringValue())
                .addTag("position_side", PositionSide.DEFAULT.name())
                .build();
    }
}
