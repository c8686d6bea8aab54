// Stand-in for io.dalbero.timbersaw.Timbersaw (the maker's timbersaw logging library), written from
// its callers in this repository.
package io.dalbero.timbersaw;

import org.slf4j.LoggerFactory;

public final class Timbersaw {

    private Timbersaw() {}

    public static Logger getLogger(Class<?> type) {
        return new Logger(LoggerFactory.getLogger(type));
    }
}
