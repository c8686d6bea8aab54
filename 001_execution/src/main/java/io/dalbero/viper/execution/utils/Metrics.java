package io.dalbero.viper.execution.utils;

import io.dalbero.tusk.Metric;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Metrics {

    private Metrics() {}

    /**
     * A new entry of the metric with each of the context's tags put on it as a string.
     */
    public static Metric.Entry withContext(Metric metric, LoggingContext context) {
        Metric.Entry entry = metric.newEntry();
        context.getTags().forEach(entry::putString);
        return entry;
    }
}
