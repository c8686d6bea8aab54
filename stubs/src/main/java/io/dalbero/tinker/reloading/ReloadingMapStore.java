// Stand-in for io.dalbero.tinker.reloading.ReloadingMapStore (the maker's tinker library), written
// from its callers in this repository.
package io.dalbero.tinker.reloading;

import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import io.dalbero.tinker.reloading.yaml.YamlMapParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A map parsed from one file. start() loads it at once; a daemon thread then polls the file's
 * modified time every second and reloads it when that changes. A failed load keeps the previous
 * map and goes to the listeners' onError.
 */
@ThreadSafe
public class ReloadingMapStore<K, V> {

    private static final ScheduledExecutorService POLLER = Executors.newSingleThreadScheduledExecutor(
        new ThreadFactoryBuilder().setNameFormat("reloading-map-store").setDaemon(true).build());

    private final Path path;
    private final YamlMapParser<?, K, V> parser;
    private final List<IListener<K, V>> listeners = new CopyOnWriteArrayList<>();

    @Nullable
    private volatile ImmutableMap<K, V> map;
    @Nullable
    private Instant lastModifiedTime;

    protected ReloadingMapStore(Path path, YamlMapParser<?, K, V> parser) {
        this.path = path;
        this.parser = parser;
    }

    public ReloadingMapStore<K, V> addListener(IListener<K, V> listener) {
        listeners.add(listener);
        return this;
    }

    public void start() {
        reloadIfModified();
        POLLER.scheduleWithFixedDelay(this::reloadIfModified, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Throws NoSuchElementException when the current map has no entry for the key.
     */
    public V get(K key) {
        V value = getNullable(key);
        if (value == null) {
            throw new NoSuchElementException("No entry for " + key + " in " + path);
        }
        return value;
    }

    @Nullable
    public V getNullable(K key) {
        return getMap().get(key);
    }

    /**
     * Empty until the first successful load.
     */
    public ImmutableMap<K, V> getMap() {
        ImmutableMap<K, V> current = map;
        return current == null ? ImmutableMap.of() : current;
    }

    private synchronized void reloadIfModified() {
        Instant modifiedTime;
        try {
            modifiedTime = Files.getLastModifiedTime(path).toInstant();
        } catch (IOException e) {
            // A missing file is tried once (its parse reports the error) and again when it appears.
            modifiedTime = Instant.EPOCH;
        }
        if (modifiedTime.equals(lastModifiedTime)) {
            return;
        }
        lastModifiedTime = modifiedTime;

        ImmutableMap<K, V> newMap;
        try {
            newMap = parser.load(path);
        } catch (Exception e) {
            listeners.forEach(listener -> listener.onError(e));
            return;
        }
        ImmutableMap<K, V> oldMap = map;
        map = newMap;
        for (IListener<K, V> listener : listeners) {
            listener.onReload(path, newMap, oldMap, modifiedTime);
        }
    }

    public interface IListener<K, V> {

        void onError(Throwable t);

        void onReload(Path path, ImmutableMap<K, V> newValue, @Nullable ImmutableMap<K, V> oldValue, Instant modifiedTime);
    }
}
