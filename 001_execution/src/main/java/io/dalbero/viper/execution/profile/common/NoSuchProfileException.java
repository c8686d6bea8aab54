/*
 * Reports a profile key that was not found for an account. Along with the formatted message, it
 * keeps the key and the account so callers can read them.
 */
package io.dalbero.viper.execution.profile.common;

import io.dalbero.zeus.AccountId;
import io.dalbero.zeus.StringKey;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class NoSuchProfileException extends RuntimeException {

    private final StringKey key;
    private final AccountId accountId;

    public NoSuchProfileException(StringKey key, AccountId accountId) {
        super(String.format("Could not find profile %s for account %s", key, accountId));
        this.key = key;
        this.accountId = accountId;
    }

    public StringKey getKey() {
        return key;
    }

    public AccountId getAccountId() {
        return accountId;
    }
}
