/*
 * Runs the trigger cycle for one account. schedule is meant to be called again and again; it
 * checks whether the current minute is the account's configured slot. If so, it either builds a
 * trigger call from the profile's override signals and handles it at once, or registers a hook
 * with the trigger service that calls back into onTrigger. Each handled call first pushes changed
 * account settings, then passes each signal to a PositionManager for its market symbol, created on
 * first use. The settings cache and the position map are shared by callbacks, and each has its own
 * lock.
 */
package io.dalbero.viper.execution.portfolio;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Range;
import com.google.inject.Injector;

import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.position.PositionManager;
import io.dalbero.viper.execution.position.PositionManagerModule;
import io.dalbero.viper.execution.profile.settings.SubscribedSettingsProfile;
import io.dalbero.viper.execution.profile.trigger.SubscribedTriggerRules;
import io.dalbero.viper.execution.trigger.TriggerCall;
import io.dalbero.viper.execution.trigger.TriggerHook;
import io.dalbero.viper.execution.trigger.TriggerKey;
import io.dalbero.viper.execution.trigger.TriggerName;
import io.dalbero.viper.execution.trigger.TriggerService;
import io.dalbero.viper.execution.trigger.TriggerSignal;
import io.dalbero.zeus.AccountId;
import io.dalbero.zeus.client.session.account.AccountSession;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PortfolioScoped
@ThreadSafe
public final class PortfolioManager {

    private static final Logger log = LoggerFactory.getLogger(PortfolioManager.class);

    private final AccountId accountId;
    private final ProfileResolver profileResolver;
    private final TriggerService triggerService;
    private final AccountSession accountSession;
    private final Clock clock;
    private final Injector injector;

    /**
     * Properties last sent through the account session. It starts empty, so the first enabled call
     * sends every configured property; it is read and replaced only inside setProperties while
     * holding its monitor.
     */
    private final AtomicReference<ImmutableMap<String, String>> propertiesHolder = new AtomicReference<>(ImmutableMap.of());
    /**
     * One PositionManager per market symbol, kept for the life of this object; HashMap is not
     * thread-safe, so every access goes through synchronized (positions).
     */
    private final Map<CanonicalMarketSymbol, PositionManager> positions = new HashMap<>();

    @Inject
    PortfolioManager(
        AccountId accountId,
        ProfileResolver profileResolver,
        TriggerService triggerService,
        AccountSession accountSession,
        Clock clock,
        Injector injector
    ) {
        this.accountId = accountId;
        this.profileResolver = profileResolver;
        this.triggerService = triggerService;
        this.accountSession = accountSession;
        this.clock = clock;
        this.injector = injector;
    }

    public void schedule() {
        // Any failure is logged and swallowed, including a missing trigger profile or a zero cycle
        // length (division by zero in the modulo below).
        try {
            SubscribedTriggerRules triggerRules = profileResolver.getTriggerProfile().getRules();

            // Only act on the minute matching the configured offset within each cycle.
            long minuteEpoch = TimeUnit.MILLISECONDS.toMinutes(clock.millis());
            // Example: with a 60-minute cycle and offset 5, minute 28,000,025 gives 5 and goes on,
            // while minute 28,000,030 gives 10 and returns; each call made during the matching
            // minute acts again.
            int offset = (int) (minuteEpoch % triggerRules.getCycleMinutes());
            if (offset != triggerRules.getOffsetMinutes()) {
                return;
            }

            TriggerName triggerName = triggerRules.getTriggerName();
            // Start of the current minute with seconds and millis dropped, so every call within
            // the same minute gets the same timestamp.
            Instant timestamp = Instant.ofEpochSecond(TimeUnit.MINUTES.toSeconds(minuteEpoch));

            // Auto mode skips the trigger service and uses the profile's override signals as the
            // whole call.
            if (triggerRules.isAutoTrigger()) {
                log.info("Generating auto trigger signal {} for account {}.", triggerName, accountId);
                TriggerCall call = createAutoTriggerCall(triggerRules, timestamp);
                onTrigger(call);
                return;
            }

            log.info("Registering trigger hook {} for account {}.", triggerName, accountId);

            // Window of plus or minus maxDelay around the slot: with maxDelay 2 and a 12:00 slot,
            // the hook gets the closed range 11:58 to 12:02; a negative maxDelay puts min after
            // max, Range.closed throws, and the catch logs it.
            Instant min = timestamp.minus(Duration.ofMinutes(triggerRules.getMaxDelayMinutes()));
            Instant max = timestamp.plus(Duration.ofMinutes(triggerRules.getMaxDelayMinutes()));
            Range<Instant> range = Range.closed(min, max);

            ImmutableMap<CanonicalMarketSymbol, Double> overrideSignals = triggerRules.getOverrideSignals();
            // The hook carries the override signals and this::onTrigger as its callback.
            triggerService.register(new TriggerHook(accountId, triggerName, range, overrideSignals, this::onTrigger));
        } catch (Throwable t) {
            log.error("Failed to schedule trigger for account {}.", accountId, t);
        }
    }

    /**
     * Settings are applied before any signal; if that step throws, the catch skips every signal in
     * this call.
     */
    private void onTrigger(TriggerCall call) {
        try {
            setProperties();
            Collection<TriggerSignal> signals = call.signals();
            synchronized (positions) {
                log.info("Received {} target position updates.", signals.size());
                for (TriggerSignal signal : signals) {
                    // computeIfAbsent under the lock runs setup at most once per symbol, and
                    // updates for all symbols run one at a time under the same lock.
                    positions.computeIfAbsent(signal.triggerKey().canonicalMarketSymbol(), this::setup).update(signal);
                }
            }
        } catch (Throwable t) {
            log.error("Failed to handle trigger call for account {}.", accountId, t);
        }
    }

    /**
     * Sends only properties whose configured value differs from the cache. Example: cache {a=1}
     * and profile {a=1, b=2} send {b=2} and leave the cache {a=1, b=2}.
     */
    private void setProperties() {
        SubscribedSettingsProfile settingsProfile = profileResolver.getSettingsProfile();
        if (!settingsProfile.getRules().isEnabled()) {
            return;
        }
        synchronized (propertiesHolder) {
            Map<String, String> currentProperties = propertiesHolder.get();
            ImmutableMap<String, String> expectedProperties = settingsProfile.getRules().getProperties();
            if (expectedProperties.isEmpty()) {
                return;
            }
            Map<String, String> toUpdate = new HashMap<>();
            for (Map.Entry<String, String> keyValue : expectedProperties.entrySet()) {
                String key = keyValue.getKey();
                String expectedValue = keyValue.getValue();
                if (!expectedValue.equals(currentProperties.get(key))) {
                    toUpdate.put(key, expectedValue);
                }
            }
            if (toUpdate.isEmpty()) {
                return;
            }
            log.info("Setting account properties: {}.", toUpdate);
            // The cache changes only after updateSettings returns, so a failed send leaves it as
            // it was and the same keys are sent again on the next trigger; keys dropped from the
            // profile stay in the cache.
            accountSession.updateSettings(toUpdate);
            Map<String, String> merged = new HashMap<>(currentProperties);
            merged.putAll(toUpdate);
            propertiesHolder.set(ImmutableMap.copyOf(merged));
        }
    }

    /**
     * Each symbol gets its own child injector, so PositionManagerModule can bind that symbol while
     * bindings from this portfolio's injector stay available to it.
     */
    private PositionManager setup(CanonicalMarketSymbol canonicalMarketSymbol) {
        log.info("Setting up PositionManager for {}.", canonicalMarketSymbol);
        return injector.createChildInjector(
            new PositionManagerModule().setCanonicalMarketSymbol(canonicalMarketSymbol)
        ).getInstance(PositionManager.class);
    }

    /**
     * Builds one signal per override entry, keyed by the trigger name and the entry's symbol and
     * carrying its value; an empty override map gives a call with no signals.
     */
    private static TriggerCall createAutoTriggerCall(SubscribedTriggerRules triggerRules, Instant timestamp) {
        TriggerName triggerName = triggerRules.getTriggerName();

        ImmutableList<TriggerSignal> signals = triggerRules
            .getOverrideSignals()
            .entrySet()
            .stream()
            .map(e -> new TriggerSignal(new TriggerKey(triggerName, e.getKey()), e.getValue()))
            .collect(ImmutableList.toImmutableList());

        return new TriggerCall(triggerName, signals, timestamp);
    }
}
