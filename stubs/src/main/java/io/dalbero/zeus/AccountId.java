// Stand-in for io.dalbero.zeus.AccountId (the maker's exchange client): an account on one exchange.
package io.dalbero.zeus;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class AccountId {

    private final ExchangeId exchangeId;
    private final AccountName accountName;

    private AccountId(ExchangeId exchangeId, AccountName accountName) {
        this.exchangeId = exchangeId;
        this.accountName = accountName;
    }

    public static AccountId of(ExchangeId exchangeId, AccountName accountName) {
        return new AccountId(exchangeId, accountName);
    }

    public static AccountId of(String exchangeId, String accountName) {
        return of(ExchangeId.of(exchangeId), AccountName.of(accountName));
    }

    public ExchangeId getExchangeId() {
        return exchangeId;
    }

    public AccountName getAccountName() {
        return accountName;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof AccountId that && exchangeId.equals(that.exchangeId) && accountName.equals(that.accountName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(exchangeId, accountName);
    }

    @Override
    public String toString() {
        return exchangeId + ":" + accountName;
    }
}
