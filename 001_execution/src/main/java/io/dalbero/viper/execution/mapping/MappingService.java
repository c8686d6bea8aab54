/*
 * Looks up market info per exchange. It holds one reloading CanonicalMarketInfoStore for each
 * configured exchange, all created when the service is built.
 */
package io.dalbero.viper.execution.mapping;

import com.google.common.collect.ImmutableMap;

import io.dalbero.zeus.ExchangeId;

import java.nio.file.Path;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
public final class MappingService {

    private static final Logger log = LoggerFactory.getLogger(MappingService.class);

    private final ImmutableMap<ExchangeId, CanonicalMarketInfoStore> stores;

    MappingService(Map<ExchangeId, Path> paths) {
        this.stores = setupCanonicalMarketInfoStores(paths);
    }

    /**
     * Returns null, after logging a warning, both for an exchange with no store and for an id
     * missing from that exchange's current map. Callers cannot tell the two cases apart from the
     * result.
     */
    @Nullable
    public CanonicalMarketInfo getMarketInfo(
        ExchangeId exchangeId,
        CanonicalMarketId canonicalMarketId
    ) {
        CanonicalMarketInfoStore store = stores.get(exchangeId);
        if (store == null) {
            log.warn("Could not find CanonicalMarketInfoStore for {}.", exchangeId);
            return null;
        }

        CanonicalMarketInfo result = store.getNullable(canonicalMarketId);
        if (result == null) {
            log.warn("Could not find CanonicalMarketInfo for {}.", canonicalMarketId);
        }

        return result;
    }

    /**
     * The set of exchanges is fixed here. Each store is constructed, and so started, inside this
     * service's constructor.
     */
    private static ImmutableMap<ExchangeId, CanonicalMarketInfoStore> setupCanonicalMarketInfoStores(
        Map<ExchangeId, Path> paths
    ) {
        ImmutableMap.Builder<ExchangeId, CanonicalMarketInfoStore> builder = ImmutableMap.builder();
        for (Map.Entry<ExchangeId, Path> entry : paths.entrySet()) {
            ExchangeId exchangeId = entry.getKey();
            Path configPath = entry.getValue();
            log.info("Using symbols from {} for {}.", configPath, exchangeId);
            builder.put(exchangeId, new CanonicalMarketInfoStore(exchangeId, configPath));
        }
        return builder.build();
    }
}
