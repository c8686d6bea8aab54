/*
 * Immutable link from one account to the ids of its risk, leverage and sizing profiles. The
 * store's parser builds one per YAML entry, and the account id becomes its map key.
 */
package io.dalbero.viper.execution.profile;

import io.dalbero.viper.execution.profile.leverage.LeverageProfileId;
import io.dalbero.viper.execution.profile.risk.RiskProfileId;
import io.dalbero.viper.execution.profile.sizing.SizingProfileId;
import io.dalbero.zeus.AccountId;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class AccountProfile {

    private final AccountId accountId;

    private final RiskProfileId riskProfileId;
    private final LeverageProfileId leverageProfileId;
    private final SizingProfileId sizingProfileId;

    /**
     * Package-private, so instances come only from code in this package, such as the parser.
     * Arguments are stored as given, with no null checks.
     */
    AccountProfile(
        AccountId accountId,
        RiskProfileId riskProfileId,
        LeverageProfileId leverageProfileId,
        SizingProfileId sizingProfileId
    ) {
        this.accountId = accountId;
        this.riskProfileId = riskProfileId;
        this.leverageProfileId = leverageProfileId;
        this.sizingProfileId = sizingProfileId;
    }

    public AccountId getAccountId() {
        return accountId;
    }

    public RiskProfileId getRiskProfileId() {
        return riskProfileId;
    }

    public LeverageProfileId getLeverageProfileId() {
        return leverageProfileId;
    }

    public SizingProfileId getSizingProfileId() {
        return sizingProfileId;
    }

}
