/*
 * Keeps an immutable tag map that is built through a mutable Builder. toBuilder copies the current
 * tags, so a derived context can add or override tags without changing the original.
 */
package io.dalbero.viper.execution.utils;

import com.google.common.collect.ImmutableMap;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Tags that go into the MDC of log lines and onto metric entries. Adding a tag that is already
 * there replaces its value.
 */
@Immutable
public final class LoggingContext {

    private final ImmutableMap<String, String> tags;

    private LoggingContext(ImmutableMap<String, String> tags) {
        this.tags = tags;
    }

    public static Builder newBuilder() {
        return new Builder(ImmutableMap.of());
    }

    public Builder toBuilder() {
        return new Builder(tags);
    }

    public ImmutableMap<String, String> getTags() {
        return tags;
    }

    @NotThreadSafe
    public static final class Builder {

        private final Map<String, String> tags;

        private Builder(Map<String, String> tags) {
            // LinkedHashMap keeps insertion order, and a replaced key keeps its first position:
            // a=1, b=2, then a=3 gives {a=3, b=2}.
            this.tags = new LinkedHashMap<>(tags);
        }

        public Builder addTag(String key, String value) {
            tags.put(key, value);
            return this;
        }

        public LoggingContext build() {
            // copyOf takes a snapshot in that order, so further addTag calls on the builder leave
            // the built context unchanged.
            return new LoggingContext(ImmutableMap.copyOf(tags));
        }
    }
}
