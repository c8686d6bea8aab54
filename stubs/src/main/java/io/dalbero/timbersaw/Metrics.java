// Stand-in for io.dalbero.timbersaw.Metrics (the maker's timbersaw library), written from its
// callers in this repository.
package io.dalbero.timbersaw;

public final class Metrics {

    private Metrics() {}

    public static MetricWriter getMetricWriter(String name) {
        return new MetricWriter(name);
    }
}
