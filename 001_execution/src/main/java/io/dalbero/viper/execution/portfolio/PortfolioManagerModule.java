/*
 * Guice module for one account's portfolio. It binds the portfolio scope and provides the account
 * id, that account's exchange and account sessions from SessionManager, and a logging context
 * tagged with exchange and account names.
 */
package io.dalbero.viper.execution.portfolio;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.internal.SingletonScope;

import io.dalbero.viper.execution.utils.LoggingContext;
import io.dalbero.zeus.AccountId;
import io.dalbero.zeus.client.session.SessionManager;
import io.dalbero.zeus.client.session.account.AccountSession;
import io.dalbero.zeus.client.session.exchange.ExchangeSession;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class PortfolioManagerModule extends AbstractModule {

    /**
     * Every provider reads this when it provides, so setAccountId must be called before the
     * injector provides anything.
     */
    private AccountId accountId;

    public PortfolioManagerModule setAccountId(AccountId accountId) {
        this.accountId = accountId;
        return this;
    }

    @Override
    protected void configure() {
        // Each module instance binds its own SingletonScope, so portfolio-scoped objects are
        // single per injector built from it.
        bindScope(PortfolioScoped.class, new SingletonScope());
    }

    @Provides
    @PortfolioScoped
    AccountId providesAccountId() {
        return accountId;
    }

    @Provides
    @PortfolioScoped
    ExchangeSession providesExchangeSession(SessionManager sessionManager) {
        return sessionManager.getExchangeSession(accountId.getExchangeId());
    }

    @Provides
    @PortfolioScoped
    AccountSession providesAccountSession(SessionManager sessionManager) {
        return sessionManager.getAccountSession(accountId);
    }

    @Provides
    @PortfolioScoped
    @PortfolioScoped.Log
    LoggingContext providesContextLogger() {
        return LoggingContext
            .newBuilder()
            .addTag("exchange", accountId.getExchangeId().getStringValue())
            .addTag("account", accountId.getAccountName().getStringValue())
            .build();
    }

}
