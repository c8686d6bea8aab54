/*
 * Order session consumer that ignores updates while the order is still active; on an update
 * showing it inactive, it clears its active flag and hands the session to the close callback.
 */
package io.dalbero.viper.execution.position;

import io.dalbero.zeus.client.session.account.OrderSession;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
final class OrderCloseListener implements OrderSession.IConsumer {

    private final Consumer<OrderSession> onClose;
    private final AtomicBoolean active = new AtomicBoolean(true);

    OrderCloseListener(Consumer<OrderSession> onClose) {
        this.onClose = onClose;
    }

    public boolean isActive() {
        return active.get();
    }

    @Override
    public void accept(OrderSession session) {
        // Each inactive update calls the callback again, since the flag is not checked before
        // forwarding.
        if (session.isActive()) {
            return;
        }
        active.set(false);
        onClose.accept(session);
    }
}
