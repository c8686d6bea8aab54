/*
 * Pairs a market filter with the rules that apply to the markets it accepts. MarketFlexibleProfile
 * merges these rules onto its defaults.
 */
package io.dalbero.viper.execution.profile.common;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class MarketOverride<Rules> {

    private final MarketFilter filter;
    private final Rules rules;

    public MarketOverride(MarketFilter filter, Rules rules) {
        this.filter = filter;
        this.rules = rules;
    }

    public MarketFilter getFilter() {
        return filter;
    }

    public Rules getRules() {
        return rules;
    }
}
