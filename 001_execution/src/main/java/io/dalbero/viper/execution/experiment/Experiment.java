package io.dalbero.viper.execution.experiment;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSetMultimap;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.zeus.ExchangeId;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Experiment {

    private final ImmutableSetMultimap<ExchangeId, CanonicalMarketSymbol> unifiedMarketCodes;
    private final ExperimentGroup defaultGroup;
    private final ImmutableList<ExperimentGroup> groups;

    Experiment(
        ImmutableSetMultimap<ExchangeId, CanonicalMarketSymbol> unifiedMarketCodes,
        ExperimentGroup defaultGroup,
        ImmutableList<ExperimentGroup> groups
    ) {
        this.unifiedMarketCodes = unifiedMarketCodes;
        this.defaultGroup = defaultGroup;
        this.groups = groups;
    }

    /**
     * The markets in the experiment, per exchange. An exchange not listed gets an empty set.
     */
    public ImmutableSetMultimap<ExchangeId, CanonicalMarketSymbol> getUnifiedMarketCodes() {
        return unifiedMarketCodes;
    }

    /**
     * The group for markets outside the experiment; it is one of getGroups.
     */
    public ExperimentGroup getDefaultGroup() {
        return defaultGroup;
    }

    /**
     * In file order, which decides among several whitelisting groups.
     */
    public ImmutableList<ExperimentGroup> getGroups() {
        return groups;
    }
}
