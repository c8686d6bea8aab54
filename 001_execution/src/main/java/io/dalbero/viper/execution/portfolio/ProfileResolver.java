/*
 * Finds which profile of each kind the account subscribes to and returns it joined with that
 * subscription's parameters. Every getter takes the same path. It looks up the account's
 * subscription in SubscriptionStore, takes the profile id for that kind and fetches the profile
 * from the matching store. It then wraps profile and params in a Subscribed type. Nothing is
 * cached, so each call sees the stores' current contents, and a subscription naming an id absent
 * from its store gives NoSuchProfileException rather than a null.
 */
package io.dalbero.viper.execution.portfolio;

import io.dalbero.viper.execution.profile.common.NoSuchProfileException;
import io.dalbero.viper.execution.profile.leverage.LeverageProfile;
import io.dalbero.viper.execution.profile.leverage.LeverageProfileId;
import io.dalbero.viper.execution.profile.leverage.LeverageProfileStore;
import io.dalbero.viper.execution.profile.leverage.SubscribedLeverageProfile;
import io.dalbero.viper.execution.profile.margin.MarginProfile;
import io.dalbero.viper.execution.profile.margin.MarginProfileId;
import io.dalbero.viper.execution.profile.margin.MarginProfileStore;
import io.dalbero.viper.execution.profile.margin.SubscribedMarginProfile;
import io.dalbero.viper.execution.profile.market.MarketProfile;
import io.dalbero.viper.execution.profile.market.MarketProfileId;
import io.dalbero.viper.execution.profile.market.MarketProfileStore;
import io.dalbero.viper.execution.profile.market.SubscribedMarketProfile;
import io.dalbero.viper.execution.profile.order.OrderProfile;
import io.dalbero.viper.execution.profile.order.OrderProfileId;
import io.dalbero.viper.execution.profile.order.OrderProfileStore;
import io.dalbero.viper.execution.profile.order.SubscribedOrderProfile;
import io.dalbero.viper.execution.profile.position.PositionProfile;
import io.dalbero.viper.execution.profile.position.PositionProfileId;
import io.dalbero.viper.execution.profile.position.PositionProfileStore;
import io.dalbero.viper.execution.profile.position.SubscribedPositionProfile;
import io.dalbero.viper.execution.profile.pricing.PricingProfile;
import io.dalbero.viper.execution.profile.pricing.PricingProfileId;
import io.dalbero.viper.execution.profile.pricing.PricingProfileStore;
import io.dalbero.viper.execution.profile.pricing.SubscribedPricingProfile;
import io.dalbero.viper.execution.profile.settings.SettingsProfile;
import io.dalbero.viper.execution.profile.settings.SettingsProfileId;
import io.dalbero.viper.execution.profile.settings.SettingsProfileStore;
import io.dalbero.viper.execution.profile.settings.SubscribedSettingsProfile;
import io.dalbero.viper.execution.profile.sizing.SizingProfile;
import io.dalbero.viper.execution.profile.sizing.SizingProfileId;
import io.dalbero.viper.execution.profile.sizing.SizingProfileStore;
import io.dalbero.viper.execution.profile.sizing.SubscribedSizingProfile;
import io.dalbero.viper.execution.profile.subscription.ParamSub;
import io.dalbero.viper.execution.profile.subscription.SubscriptionStore;
import io.dalbero.viper.execution.profile.trigger.SubscribedTriggerProfile;
import io.dalbero.viper.execution.profile.trigger.TriggerProfile;
import io.dalbero.viper.execution.profile.trigger.TriggerProfileId;
import io.dalbero.viper.execution.profile.trigger.TriggerProfileStore;
import io.dalbero.zeus.AccountId;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

@PortfolioScoped
@ThreadSafe
public final class ProfileResolver {

    /**
     * The only account this resolver serves; every lookup in the subscription store is keyed by
     * it.
     */
    private final AccountId accountId;

    /**
     * Holds the per-account subscription that names a profile id and params for each kind.
     */
    private final SubscriptionStore subscriptionStore;

    /**
     * One store per profile kind; each getter reads only its own store, by the id taken from the
     * subscription.
     */
    private final LeverageProfileStore leverageProfileStore;
    private final MarketProfileStore marketProfileStore;
    private final MarginProfileStore marginProfileStore;
    private final OrderProfileStore orderProfileStore;
    private final PositionProfileStore positionProfileStore;
    private final PricingProfileStore pricingProfileStore;
    private final SettingsProfileStore settingsProfileStore;
    private final SizingProfileStore sizingProfileStore;
    private final TriggerProfileStore triggerProfileStore;

    /**
     * Guice supplies the portfolio's AccountId and the stores; the class is portfolio-scoped, so
     * one resolver serves one account.
     */
    @Inject
    ProfileResolver(
        AccountId accountId,
        SubscriptionStore subscriptionStore,
        LeverageProfileStore leverageProfileStore,
        MarketProfileStore marketProfileStore,
        MarginProfileStore marginProfileStore,
        OrderProfileStore orderProfileStore,
        PositionProfileStore positionProfileStore,
        PricingProfileStore pricingProfileStore,
        SettingsProfileStore settingsProfileStore,
        SizingProfileStore sizingProfileStore,
        TriggerProfileStore triggerProfileStore
    ) {
        this.accountId = accountId;
        this.subscriptionStore = subscriptionStore;
        this.leverageProfileStore = leverageProfileStore;
        this.marketProfileStore = marketProfileStore;
        this.marginProfileStore = marginProfileStore;
        this.orderProfileStore = orderProfileStore;
        this.positionProfileStore = positionProfileStore;
        this.pricingProfileStore = pricingProfileStore;
        this.settingsProfileStore = settingsProfileStore;
        this.sizingProfileStore = sizingProfileStore;
        this.triggerProfileStore = triggerProfileStore;
    }

    /**
     * Leverage profile for the account. The subscription is read again on every call, so a changed
     * subscription takes effect on the next lookup without rebuilding this resolver.
     */
    public SubscribedLeverageProfile getLeverageProfile() throws NoSuchProfileException {
        ParamSub<LeverageProfileId> sub = subscriptionStore.getProfile(accountId).getLeverageProfile();
        LeverageProfileId profileId = sub.getProfileId();
        LeverageProfile profile = leverageProfileStore.getNullable(profileId);
        if (profile == null) {
            // getNullable reports an unknown id with null; throwing here spares callers a null
            // check, and the exception names both the id and the account.
            throw new NoSuchProfileException(profileId, accountId);
        }
        return new SubscribedLeverageProfile(profile, sub.getParams());
    }

    /**
     * Market profile, resolved like leverage: subscription first, then the market store by id,
     * then the profile wrapped with the subscription's params.
     */
    public SubscribedMarketProfile getMarketProfile() throws NoSuchProfileException {
        ParamSub<MarketProfileId> sub = subscriptionStore.getProfile(accountId).getMarketProfile();
        MarketProfileId profileId = sub.getProfileId();
        MarketProfile profile = marketProfileStore.getNullable(profileId);
        if (profile == null) {
            throw new NoSuchProfileException(profileId, accountId);
        }
        return new SubscribedMarketProfile(profile, sub.getParams());
    }

    /**
     * Margin profile; a missing margin id fails with the checked NoSuchProfileException, which
     * callers must catch or declare.
     */
    public SubscribedMarginProfile getMarginProfile() throws NoSuchProfileException {
        ParamSub<MarginProfileId> sub = subscriptionStore.getProfile(accountId).getMarginProfile();
        MarginProfileId profileId = sub.getProfileId();
        MarginProfile profile = marginProfileStore.getNullable(profileId);
        if (profile == null) {
            throw new NoSuchProfileException(profileId, accountId);
        }
        return new SubscribedMarginProfile(profile, sub.getParams());
    }

    /**
     * Order profile; each call returns a new SubscribedOrderProfile built from the stored profile
     * and the params on this account's subscription.
     */
    public SubscribedOrderProfile getOrderProfile() throws NoSuchProfileException {
        ParamSub<OrderProfileId> sub = subscriptionStore.getProfile(accountId).getOrderProfile();
        OrderProfileId profileId = sub.getProfileId();
        OrderProfile profile = orderProfileStore.getNullable(profileId);
        if (profile == null) {
            throw new NoSuchProfileException(profileId, accountId);
        }
        return new SubscribedOrderProfile(profile, sub.getParams());
    }

    /**
     * Position profile; the store lookup uses only the profile id, so two accounts subscribed to
     * the same id get the same stored profile, each with its own params.
     */
    public SubscribedPositionProfile getPositionProfile() throws NoSuchProfileException {
        ParamSub<PositionProfileId> sub = subscriptionStore.getProfile(accountId).getPositionProfile();
        PositionProfileId profileId = sub.getProfileId();
        PositionProfile profile = positionProfileStore.getNullable(profileId);
        if (profile == null) {
            throw new NoSuchProfileException(profileId, accountId);
        }
        return new SubscribedPositionProfile(profile, sub.getParams());
    }

    /**
     * Pricing profile, taken from the pricing store by the id in the account's pricing
     * subscription.
     */
    public SubscribedPricingProfile getPricingProfile() throws NoSuchProfileException {
        ParamSub<PricingProfileId> sub = subscriptionStore.getProfile(accountId).getPricingProfile();
        PricingProfileId profileId = sub.getProfileId();
        PricingProfile profile = pricingProfileStore.getNullable(profileId);
        if (profile == null) {
            throw new NoSuchProfileException(profileId, accountId);
        }
        return new SubscribedPricingProfile(profile, sub.getParams());
    }

    /**
     * Settings profile; PortfolioManager reads it on each trigger call to learn whether settings
     * are enabled and which account properties to send.
     */
    public SubscribedSettingsProfile getSettingsProfile() throws NoSuchProfileException {
        ParamSub<SettingsProfileId> sub = subscriptionStore.getProfile(accountId).getSettingsProfile();
        SettingsProfileId profileId = sub.getProfileId();
        SettingsProfile profile = settingsProfileStore.getNullable(profileId);
        if (profile == null) {
            throw new NoSuchProfileException(profileId, accountId);
        }
        return new SubscribedSettingsProfile(profile, sub.getParams());
    }

    /**
     * Sizing profile, taken from the sizing store by the subscribed id and paired with the
     * subscription's params.
     */
    public SubscribedSizingProfile getSizingProfile() throws NoSuchProfileException {
        ParamSub<SizingProfileId> sub = subscriptionStore.getProfile(accountId).getSizingProfile();
        SizingProfileId profileId = sub.getProfileId();
        SizingProfile profile = sizingProfileStore.getNullable(profileId);
        if (profile == null) {
            throw new NoSuchProfileException(profileId, accountId);
        }
        return new SubscribedSizingProfile(profile, sub.getParams());
    }

    /**
     * Trigger profile; PortfolioManager reads it on every schedule call for cycle length, offset,
     * trigger name, auto mode, max delay and override signals, so a missing profile makes each of
     * those calls log and return.
     */
    public SubscribedTriggerProfile getTriggerProfile() throws NoSuchProfileException {
        ParamSub<TriggerProfileId> sub = subscriptionStore.getProfile(accountId).getTriggerProfile();
        TriggerProfileId profileId = sub.getProfileId();
        TriggerProfile profile = triggerProfileStore.getNullable(profileId);
        if (profile == null) {
            throw new NoSuchProfileException(profileId, accountId);
        }
        return new SubscribedTriggerProfile(profile, sub.getParams());
    }

}
