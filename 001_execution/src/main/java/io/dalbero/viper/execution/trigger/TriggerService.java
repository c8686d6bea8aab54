/*
 * Entry point that sends trigger calls and hook registrations to one TriggerManager for each
 * trigger name. Managers are created lazily the first time a name appears and are kept for later
 * calls.
 */
package io.dalbero.viper.execution.trigger;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@ThreadSafe
public final class TriggerService {

    private final ListeningExecutorService executorService;
    /**
     * A synchronized map makes computeIfAbsent atomic, so concurrent first uses of a name share
     * one manager.
     */
    private final Map<TriggerName, TriggerManager> managers = Collections.synchronizedMap(new HashMap<>());

    @Inject
    TriggerService(ListeningExecutorService executorService) {
        this.executorService = executorService;
    }

    public void update(TriggerCall triggerCall) {
        getManager(triggerCall.triggerName()).update(triggerCall);
    }

    public void register(TriggerHook triggerHook) {
        getManager(triggerHook.triggerName()).register(triggerHook);
    }

    /**
     * All managers share the service's executor for running hook actions.
     */
    private TriggerManager getManager(TriggerName triggerName) {
        return managers.computeIfAbsent(triggerName, k -> new TriggerManager(executorService));
    }
}
