// Stand-in for io.dalbero.tusk.Metric (the maker's tusk metrics library), written from its callers
// in this repository.
package io.dalbero.tusk;

import java.time.Instant;
import java.util.StringJoiner;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A named series in a database. Each written entry is one line on the "metrics" logger, in the
 * form {@code database.name field=value,field="text" time}.
 */
@Immutable
public final class Metric {

    private static final Logger metrics = LoggerFactory.getLogger("metrics");

    private final String database;
    private final String name;

    private Metric(String database, String name) {
        this.database = database;
        this.name = name;
    }

    public static Metric metric(String database, String name) {
        return new Metric(database, name);
    }

    public Entry newEntry() {
        return new Entry();
    }

    @NotThreadSafe
    public final class Entry {

        private final StringJoiner fields = new StringJoiner(",");

        private Entry() {}

        public Entry putString(String key, String value) {
            return put(key, "\"" + value + "\"");
        }

        public Entry putBoolean(String key, boolean value) {
            return put(key, Boolean.toString(value));
        }

        public Entry putFloat64(String key, double value) {
            return put(key, Double.toString(value));
        }

        public Entry putFloat32(String key, double value) {
            return put(key, Float.toString((float) value));
        }

        public Entry putUInt8(String key, boolean value) {
            return putUnsigned(key, value ? 1 : 0);
        }

        public Entry putUInt16(String key, long value) {
            return putUnsigned(key, value);
        }

        public Entry putUInt32(String key, long value) {
            return putUnsigned(key, value);
        }

        public void write() {
            metrics.info("{}.{} {} {}", database, name, fields, Instant.now());
        }

        private Entry putUnsigned(String key, long value) {
            return put(key, value + "u");
        }

        private Entry put(String key, String value) {
            fields.add(key + "=" + value);
            return this;
        }
    }
}
