// Stand-in for io.dalbero.tinker.reloading.yaml.YamlMapParser (the maker's tinker library), written
// from its callers in this repository.
package io.dalbero.tinker.reloading.yaml;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

import org.yaml.snakeyaml.Yaml;

/**
 * Reads a file with SnakeYAML into getYamlType() and turns the result into a map. An empty file
 * reaches parse as null.
 */
@ThreadSafe
public abstract class YamlMapParser<Y, K, V> {

    private final Yaml yaml;

    protected YamlMapParser() {
        this(new Yaml());
    }

    protected YamlMapParser(Yaml yaml) {
        this.yaml = yaml;
    }

    protected abstract Class<Y> getYamlType();

    protected abstract ImmutableMap<K, V> parse(Path path, @Nullable Y yml);

    /**
     * Synchronized because a Yaml instance is not thread-safe and one parser may serve several
     * stores.
     */
    public synchronized ImmutableMap<K, V> load(Path path) throws IOException {
        try (Reader reader = Files.newBufferedReader(path)) {
            return parse(path, yaml.loadAs(reader, getYamlType()));
        }
    }
}
