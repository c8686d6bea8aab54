/*
 * Holds one group of an experiment as the file gives it: its name, its draw weight, and the
 * account sets that force it in or out. Only this package creates groups, and every set is
 * immutable.
 */
package io.dalbero.viper.execution.experiment;

import com.google.common.collect.ImmutableSet;

import io.dalbero.zeus.AccountId;

import javax.annotation.concurrent.Immutable;

/**
 * One arm of an experiment. Universe draws among groups by weight, after whitelists and
 * blacklists.
 */
@Immutable
public final class ExperimentGroup {

    private final ExperimentGroupName name;
    private final int weight;
    private final ImmutableSet<AccountId> whitelistAccountIds;
    private final ImmutableSet<AccountId> blacklistAccountIds;

    /**
     * Package-private, so only the store's parser builds groups; the weight is taken from the file
     * as it stands.
     */
    ExperimentGroup(
        ExperimentGroupName name,
        int weight,
        ImmutableSet<AccountId> whitelistAccountIds,
        ImmutableSet<AccountId> blacklistAccountIds
    ) {
        this.name = name;
        this.weight = weight;
        this.whitelistAccountIds = whitelistAccountIds;
        this.blacklistAccountIds = blacklistAccountIds;
    }

    public ExperimentGroupName getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    public ImmutableSet<AccountId> getWhitelistAccountIds() {
        return whitelistAccountIds;
    }

    public ImmutableSet<AccountId> getBlacklistAccountIds() {
        return blacklistAccountIds;
    }
}
