/*
 * Keeps the account-to-subscription map read from a YAML file, reloading it through the
 * ReloadingMapStore base class and logging each failed or successful load. The nested Parser
 * expands every subscription entry into one Subscription per account listed under it: the nine
 * profile strings are parsed once per entry, then each account's own parameter map is layered over
 * every profile's parameters. getProfile is the lookup for callers that need an account to be
 * subscribed.
 */
package io.dalbero.viper.execution.profile.subscription;

import com.google.common.collect.ImmutableMap;
import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;

import io.dalbero.tinker.reloading.ReloadingMapStore;
import io.dalbero.tinker.reloading.yaml.YamlMapParser;
import io.dalbero.viper.execution.profile.leverage.LeverageProfileId;
import io.dalbero.viper.execution.profile.margin.MarginProfileId;
import io.dalbero.viper.execution.profile.market.MarketProfileId;
import io.dalbero.viper.execution.profile.order.OrderProfileId;
import io.dalbero.viper.execution.profile.position.PositionProfileId;
import io.dalbero.viper.execution.profile.pricing.PricingProfileId;
import io.dalbero.viper.execution.profile.settings.SettingsProfileId;
import io.dalbero.viper.execution.profile.sizing.SizingProfileId;
import io.dalbero.viper.execution.profile.trigger.TriggerProfileId;
import io.dalbero.zeus.AccountId;
import io.dalbero.zeus.AccountName;
import io.dalbero.zeus.ExchangeId;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@ThreadSafe
public final class SubscriptionStore
        extends ReloadingMapStore<AccountId, Subscription>
        implements ReloadingMapStore.IListener<AccountId, Subscription> {

    private static final Logger log = LoggerFactory.getLogger(SubscriptionStore.class);

    @Inject
    SubscriptionStore(@YmlPath Path ymlPath) {
        super(ymlPath, new Parser());
        // Because start() runs in the constructor, SubscriptionModule's eager binding starts the
        // store as soon as the injector is created.
        addListener(this).start();
    }

    public Subscription getProfile(AccountId accountId) {
        // Fails with NullPointerException when the current map has no entry for the account; the
        // message is only formatted on that path.
        return Objects.requireNonNull(
                getNullable(accountId),
                () -> String.format("No subscription found for %s", accountId)
        );
    }

    @Override
    public void onError(Throwable t) {
        log.error("Failed to load profiles.", t);
    }

    @Override
    public void onReload(
            Path path,
            ImmutableMap<AccountId, Subscription> newValue,
            @Nullable ImmutableMap<AccountId, Subscription> oldValue,
            Instant modifiedTime
    ) {
        log.info("Successfully loaded {} profiles.", newValue.size());
    }

    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface YmlPath {}

    private static final class Parser
            extends YamlMapParser<SubscriptionYml, AccountId, Subscription> {

        @Override
        protected Class<SubscriptionYml> getYamlType() {
            return SubscriptionYml.class;
        }

        @Override
        protected ImmutableMap<AccountId, Subscription> parse(Path path, @Nullable SubscriptionYml yml) {
            // A null document gives an empty map, so getProfile then fails for every account.
            if (yml == null) {
                return ImmutableMap.of();
            }

            // Mutable map so duplicate accounts can be detected before the immutable copy is made.
            Map<AccountId, Subscription> result = new HashMap<>();

            for (SubscriptionYml.RawSubscription raw : yml.subscriptions) {
                // Profile strings are parsed once per entry and shared by its accounts; a missing
                // profile key reaches ParamSub.parse as null and fails in the matcher, and a
                // malformed one throws IllegalArgumentException, ending the whole parse.
                ParamSub<LeverageProfileId> leverageProfile = ParamSub.parse(raw.leverage_profile, LeverageProfileId::of);
                ParamSub<MarketProfileId> marketProfile = ParamSub.parse(raw.market_profile, MarketProfileId::of);
                ParamSub<MarginProfileId> marginProfile = ParamSub.parse(raw.margin_profile, MarginProfileId::of);
                ParamSub<OrderProfileId> orderProfile = ParamSub.parse(raw.order_profile, OrderProfileId::of);
                ParamSub<PositionProfileId> positionProfile = ParamSub.parse(raw.position_profile, PositionProfileId::of);
                ParamSub<PricingProfileId> pricingProfile = ParamSub.parse(raw.pricing_profile, PricingProfileId::of);
                ParamSub<SettingsProfileId> settingsProfile = ParamSub.parse(raw.settings_profile, SettingsProfileId::of);
                ParamSub<SizingProfileId> sizingProfile = ParamSub.parse(raw.sizing_profile, SizingProfileId::of);
                ParamSub<TriggerProfileId> triggerProfile = ParamSub.parse(raw.trigger_profile, TriggerProfileId::of);

                // accounts nests exchange id, then account name, then that account's parameter
                // map.
                for (Map.Entry<String, Map<String, Map<String, Object>>> exchange : raw.accounts.entrySet()) {
                    ExchangeId exchangeId = ExchangeId.of(exchange.getKey());
                    for (Map.Entry<String, Map<String, Object>> account : exchange.getValue().entrySet()) {
                        AccountId accountId = AccountId.of(exchangeId, AccountName.of(account.getKey()));
                        // An account may appear in only one subscription entry across the whole
                        // file; a second occurrence ends the parse with an exception.
                        if (result.containsKey(accountId)) {
                            throw new IllegalArgumentException(String.format("Account %s is in multiple subscriptions", accountId));
                        }

                        // Account parameters win over the profile string's: with sizing_profile
                        // "fixed(lots=1)" and account params {lots: 2.5}, the sizing ParamSub ends
                        // with lots = "2.5"; the same map is merged into all nine profiles.
                        SubscriptionParams params = SubscriptionParams.wrap(account.getValue());
                        result.put(accountId, new Subscription(
                                leverageProfile.extendParams(params),
                                marketProfile.extendParams(params),
                                marginProfile.extendParams(params),
                                orderProfile.extendParams(params),
                                positionProfile.extendParams(params),
                                pricingProfile.extendParams(params),
                                settingsProfile.extendParams(params),
                                sizingProfile.extendParams(params),
                                triggerProfile.extendParams(params)
                        ));
                    }
                }
            }

            // The copy freezes the result; entry order follows the HashMap's iteration, not the
            // file.
            return ImmutableMap.copyOf(result);
        }
    }
}
