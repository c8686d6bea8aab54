/*
 * Margin rule set whose five fields are Params parsed from YAML strings and not yet resolved.
 * resolve turns them into a SubscribedMarginRules for one subscription's parameters, and merge
 * combines two rule sets field by field into a new instance.
 */
package io.dalbero.viper.execution.profile.margin;

import io.dalbero.viper.execution.profile.common.IMergeableRules;
import io.dalbero.viper.execution.profile.common.Param;
import io.dalbero.viper.execution.profile.common.UnresolvedConfigException;
import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;
import io.dalbero.zeus.AssetSymbol;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@Immutable
public final class MarginRules implements IMergeableRules<MarginRules, SubscribedMarginRules> {

    private final Param<Double> multiplier;
    private final Param<Double> maxLongLeverage;
    private final Param<Double> maxShortLeverage;
    private final Param<AssetSymbol> useVirtualMargin;
    private final Param<Double> equityOffset;

    private MarginRules(
        Param<Double> multiplier,
        Param<Double> maxLongLeverage,
        Param<Double> maxShortLeverage,
        Param<AssetSymbol> useVirtualMargin,
        Param<Double> equityOffset) {
        this.multiplier = multiplier;
        this.maxLongLeverage = maxLongLeverage;
        this.maxShortLeverage = maxShortLeverage;
        this.useVirtualMargin = useVirtualMargin;
        this.equityOffset = equityOffset;
    }

    /**
     * Each field goes through Param.parse with its own converter: Double::valueOf for the numeric
     * fields and AssetSymbol::of for use_virtual_margin.
     */
    static MarginRules fromYml(Yml yml) {
        return new MarginRules(
            Param.parse(yml.multiplier, Double::valueOf),
            Param.parse(yml.max_long_leverage, Double::valueOf),
            Param.parse(yml.max_short_leverage, Double::valueOf),
            Param.parse(yml.use_virtual_margin, AssetSymbol::of),
            Param.parse(yml.equity_offset, Double::valueOf));
    }

    @Override
    public SubscribedMarginRules resolve(SubscriptionParams params)
        throws UnresolvedConfigException {
        // Multiplier and both leverage limits are required: each is resolved under its YAML key
        // name, may raise UnresolvedConfigException, and is unboxed to a primitive double.
        double multiplier = this.multiplier.resolve(params, "multiplier");
        double maxLongLeverage = this.maxLongLeverage.resolve(params, "max_long_leverage");
        double maxShortLeverage = this.maxShortLeverage.resolve(params, "max_short_leverage");
        return new SubscribedMarginRules(
            multiplier,
            maxLongLeverage,
            maxShortLeverage,
            useVirtualMargin.resolveNullable(params),
            equityOffset.resolveNullable(params));
    }

    /**
     * Builds a new instance from Param.merge on each field pair, with this side as receiver and
     * that side as argument.
     */
    @Override
    public MarginRules merge(MarginRules that) {
        return new MarginRules(
            multiplier.merge(that.multiplier),
            maxLongLeverage.merge(that.maxLongLeverage),
            maxShortLeverage.merge(that.maxShortLeverage),
            useVirtualMargin.merge(that.useVirtualMargin),
            equityOffset.merge(that.equityOffset));
    }

    /**
     * Raw YAML strings, converted only in fromYml; a key absent from the YAML leaves its field
     * null.
     */
    @NotThreadSafe
    public static final class Yml {
        public String multiplier;
        public String max_long_leverage;
        public String max_short_leverage;
        public String use_virtual_margin;
        public String equity_offset;
    }
}
