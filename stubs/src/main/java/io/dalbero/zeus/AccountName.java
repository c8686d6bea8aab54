// Stand-in for io.dalbero.zeus.AccountName (the maker's exchange client).
package io.dalbero.zeus;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class AccountName extends StringKey {

    private AccountName(String stringValue) {
        super(stringValue);
    }

    public static AccountName of(String stringValue) {
        return new AccountName(stringValue);
    }
}
