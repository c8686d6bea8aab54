/*
 * Joins the trigger calls of one trigger name with the hooks that wait for them. update stores the
 * newest call and hands it to every pending hook. register serves a new hook from the cached call
 * or parks it until a later update. The two methods share the cache and the hook map under the
 * object lock. Actions run on the executor, not on the caller's thread.
 */
package io.dalbero.viper.execution.trigger;

import com.google.common.util.concurrent.ListeningExecutorService;

import io.dalbero.zeus.AccountId;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
final class TriggerManager {

    private static final Logger log = LoggerFactory.getLogger(TriggerManager.class);

    private final ListeningExecutorService executorService;

    /**
     * Holds the latest accepted call, or null before the first update; update and register read it
     * under the same lock.
     */
    private final AtomicReference<TriggerCall> cache = new AtomicReference<>(null);
    /**
     * At most one pending hook per account; registering again for the same account replaces the
     * older one.
     */
    private final Map<AccountId, TriggerHook> hooks = new HashMap<>();

    TriggerManager(ListeningExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * Rejects calls older than the cached one; an equal timestamp is accepted and replaces the
     * cache.
     */
    synchronized void update(TriggerCall call) {
        TriggerCall previous = cache.get();
        if (previous != null && call.timestamp().isBefore(previous.timestamp())) {
            throw new IllegalArgumentException(
                    String.format(
                            "Invalid timestamp for %s: %s < %s",
                            call.triggerName(), call.timestamp(), previous.timestamp()));
        }
        // The cache is set before the hooks are checked, so a hook registered later sees this
        // call.
        cache.set(call);

        // Every pending hook is dealt with once: it runs if the call's timestamp is in its period
        // and is dropped otherwise. Either way it is removed, so each call empties the map.
        Iterator<TriggerHook> iterator = hooks.values().iterator();
        while (iterator.hasNext()) {
            TriggerHook hook = iterator.next();
            if (hook.validPeriod().contains(call.timestamp())) {
                log.info("Using new {} trigger call for {}.", hook.triggerName(), hook.accountId());
                invoke(call, hook);
            } else {
                log.error(
                        "Ignoring outdated {} trigger for account {}: {}.",
                        hook.triggerName(),
                        hook.accountId(),
                        hook.validPeriod());
            }
            iterator.remove();
        }
    }

    /**
     * If the cached call fits the hook's period, the action runs at once and the hook is never
     * stored. Otherwise the hook waits for the next update.
     */
    synchronized void register(TriggerHook hook) {
        TriggerCall call = cache.get();
        if (call != null && hook.validPeriod().contains(call.timestamp())) {
            log.info("Using {} cached trigger call for {}.", hook.triggerName(), hook.accountId());
            invoke(call, hook);
        } else {
            log.info("No cached {} trigger call is applicable for {}.", hook.triggerName(), hook.accountId());
            hooks.put(hook.accountId(), hook);
        }
    }

    /**
     * Submits the action to the executor, so the caller does not wait and the lock is not held
     * while it runs. The returned future is ignored.
     */
    private void invoke(TriggerCall call, TriggerHook hook) {
        executorService.submit(() -> hook.action().accept(call));
    }
}
