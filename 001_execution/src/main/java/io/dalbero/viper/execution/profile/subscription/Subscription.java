/*
 * Immutable set of nine profile subscriptions for one account, one ParamSub per profile kind:
 * leverage, market, margin, order, position, pricing, settings, sizing and trigger.
 * SubscriptionStore builds one per account, and each ParamSub already carries that account's
 * parameters layered over those written in the profile string. Callers get it from
 * SubscriptionStore.getProfile and read the ParamSub they need; the getters hand back the stored
 * references.
 */
package io.dalbero.viper.execution.profile.subscription;

import io.dalbero.viper.execution.profile.leverage.LeverageProfileId;
import io.dalbero.viper.execution.profile.margin.MarginProfileId;
import io.dalbero.viper.execution.profile.market.MarketProfileId;
import io.dalbero.viper.execution.profile.order.OrderProfileId;
import io.dalbero.viper.execution.profile.position.PositionProfileId;
import io.dalbero.viper.execution.profile.pricing.PricingProfileId;
import io.dalbero.viper.execution.profile.settings.SettingsProfileId;
import io.dalbero.viper.execution.profile.sizing.SizingProfileId;
import io.dalbero.viper.execution.profile.trigger.TriggerProfileId;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Subscription {

    /**
     * All nine fields carry the same account parameters, since the store extends each ParamSub
     * with one map; only the profile id and the parameters from its own string differ.
     */
    private final ParamSub<LeverageProfileId> leverageProfile;
    private final ParamSub<MarketProfileId> marketProfile;
    private final ParamSub<MarginProfileId> marginProfile;
    private final ParamSub<OrderProfileId> orderProfile;
    private final ParamSub<PositionProfileId> positionProfile;
    private final ParamSub<PricingProfileId> pricingProfile;
    private final ParamSub<SettingsProfileId> settingsProfile;
    private final ParamSub<SizingProfileId> sizingProfile;
    private final ParamSub<TriggerProfileId> triggerProfile;

    /**
     * Package-private so instances come from SubscriptionStore's parser; arguments are stored as
     * given.
     */
    Subscription(
            ParamSub<LeverageProfileId> leverageProfile,
            ParamSub<MarketProfileId> marketProfile,
            ParamSub<MarginProfileId> marginProfile,
            ParamSub<OrderProfileId> orderProfile,
            ParamSub<PositionProfileId> positionProfile,
            ParamSub<PricingProfileId> pricingProfile,
            ParamSub<SettingsProfileId> settingsProfile,
            ParamSub<SizingProfileId> sizingProfile,
            ParamSub<TriggerProfileId> triggerProfile) {
        this.leverageProfile = leverageProfile;
        this.marketProfile = marketProfile;
        this.marginProfile = marginProfile;
        this.orderProfile = orderProfile;
        this.positionProfile = positionProfile;
        this.pricingProfile = pricingProfile;
        this.settingsProfile = settingsProfile;
        this.sizingProfile = sizingProfile;
        this.triggerProfile = triggerProfile;
    }

    public ParamSub<LeverageProfileId> getLeverageProfile() {
        return leverageProfile;
    }

    public ParamSub<MarketProfileId> getMarketProfile() {
        return marketProfile;
    }

    public ParamSub<MarginProfileId> getMarginProfile() {
        return marginProfile;
    }

    public ParamSub<OrderProfileId> getOrderProfile() {
        return orderProfile;
    }

    public ParamSub<PositionProfileId> getPositionProfile() {
        return positionProfile;
    }

    public ParamSub<PricingProfileId> getPricingProfile() {
        return pricingProfile;
    }

    public ParamSub<SettingsProfileId> getSettingsProfile() {
        return settingsProfile;
    }

    public ParamSub<SizingProfileId> getSizingProfile() {
        return sizingProfile;
    }

    public ParamSub<TriggerProfileId> getTriggerProfile() {
        return triggerProfile;
    }

}
