// Stand-in for io.dalbero.timbersaw.MetricWriter (the maker's timbersaw library), written from its
// callers in this repository.
package io.dalbero.timbersaw;

import java.time.Instant;
import java.util.StringJoiner;

import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects one point and writes it as a single line to the "metrics" logger, in the form
 * {@code name,tag=value field=value,field="text" time}.
 */
@NotThreadSafe
public final class MetricWriter {

    private static final Logger metrics = LoggerFactory.getLogger("metrics");

    private final String name;
    private final StringJoiner tags = new StringJoiner(",");
    private final StringJoiner fields = new StringJoiner(",");

    MetricWriter(String name) {
        this.name = name;
    }

    public MetricWriter addTag(String key, String value) {
        tags.add(key + "=" + value);
        return this;
    }

    public MetricWriter addField(String key, String value) {
        fields.add(key + "=\"" + value + "\"");
        return this;
    }

    public MetricWriter addField(String key, double value) {
        fields.add(key + "=" + value);
        return this;
    }

    public void write() {
        String tagPart = tags.length() == 0 ? "" : "," + tags;
        metrics.info("{}{} {} {}", name, tagPart, fields, Instant.now());
    }
}
