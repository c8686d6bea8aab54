/*
 * Loads one exchange's market entries from a YAML file into a reloading map keyed by
 * CanonicalMarketId. It logs each successful load or failure by listening to its own reloads. The
 * Parser reads the file as ExchangeSymbolYml, converts each entry through
 * CanonicalMarketInfo.forYml and indexes the results by their ids.
 */
package io.dalbero.viper.execution.mapping;

import static com.google.common.collect.ImmutableMap.toImmutableMap;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;

import io.dalbero.tinker.reloading.ReloadingMapStore;
import io.dalbero.tinker.reloading.yaml.YamlMapParser;
import io.dalbero.zeus.ExchangeId;

import java.nio.file.Path;
import java.time.Instant;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.representer.Representer;

@ThreadSafe
final class CanonicalMarketInfoStore
    extends ReloadingMapStore<CanonicalMarketId, CanonicalMarketInfo>
    implements ReloadingMapStore.IListener<CanonicalMarketId, CanonicalMarketInfo> {

    private static final Logger log = LoggerFactory.getLogger(CanonicalMarketInfoStore.class);

    private final ExchangeId exchangeId;
    private final Path configPath;

    CanonicalMarketInfoStore(ExchangeId exchangeId, Path configPath) {
        super(configPath, Parser.INSTANCE);
        this.exchangeId = exchangeId;
        this.configPath = configPath;

        addListener(this).start();
    }

    @Override
    public void onError(Throwable t) {
        log.error("Failed to load {} CanonicalMarketInfo from {}.", exchangeId, configPath, t);
    }

    @Override
    public void onReload(
        Path path,
        ImmutableMap<CanonicalMarketId, CanonicalMarketInfo> newValue,
        @Nullable ImmutableMap<CanonicalMarketId, CanonicalMarketInfo> oldValue,
        Instant modifiedTime
    ) {
        // Keys print through CanonicalMarketId.toString, so each appears as symbol:type:quote.
        String names = Joiner.on(", ").join(newValue.keySet());
        log.info("Successfully loaded {} {} CanonicalMarketInfo: {}.", newValue.size(), exchangeId, names);
    }

    @Immutable
    private static final class Parser
        extends YamlMapParser<ExchangeSymbolYml, CanonicalMarketId, CanonicalMarketInfo> {

        /**
         * A single parser instance is shared by every store.
         */
        private static final Parser INSTANCE = new Parser();

        @Override
        protected Class<ExchangeSymbolYml> getYamlType() {
            return ExchangeSymbolYml.class;
        }

        @Override
        protected ImmutableMap<CanonicalMarketId, CanonicalMarketInfo> parse(
            Path path,
            @Nullable ExchangeSymbolYml yaml
        ) {
            // A null root, as SnakeYAML returns for an empty document, yields an empty map rather
            // than an error.
            if (yaml == null) {
                return ImmutableMap.of();
            }
            // toImmutableMap throws IllegalArgumentException when two entries share a
            // CanonicalMarketId, so a repeated symbol, type and quote triple fails the whole
            // parse.
            return yaml.markets
                .stream()
                .map(CanonicalMarketInfo::forYml)
                .collect(toImmutableMap(CanonicalMarketInfo::getCanonicalMarketId, Function.identity()));
        }

        private Parser() {
            super(newYaml());
        }

        private static Yaml newYaml() {
            DumperOptions options = new DumperOptions();
            Representer representer = new Representer(options);
            // YAML keys with no matching field are ignored instead of failing the load, so a
            // market entry may carry extra keys.
            representer.getPropertyUtils().setSkipMissingProperties(true);
            return new Yaml(representer);
        }
    }
}
