// Stand-in for io.dalbero.timbersaw.Logger (the maker's timbersaw logging library), written from its
// callers in this repository.
package io.dalbero.timbersaw;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Hands every call on to SLF4J, so "{}" placeholders and a trailing throwable work as there.
 */
@ThreadSafe
public final class Logger {

    private final org.slf4j.Logger delegate;

    Logger(org.slf4j.Logger delegate) {
        this.delegate = delegate;
    }

    public void info(String format, Object... args) {
        delegate.info(format, args);
    }

    public void error(String format, Object... args) {
        delegate.error(format, args);
    }
}
