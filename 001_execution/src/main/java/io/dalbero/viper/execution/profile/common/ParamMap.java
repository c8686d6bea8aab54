/*
 * A map of Params whose string keys are turned into typed keys only when resolved. Each map value
 * is parsed as a Param by parse, and resolve turns every entry into a concrete value against
 * SubscriptionParams.
 */
package io.dalbero.viper.execution.profile.common;

import com.google.common.collect.ImmutableMap;

import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class ParamMap<K, V> {

    private final ImmutableMap<String, Param<V>> map;
    private final Function<String, K> keyParser;

    private ParamMap(ImmutableMap<String, Param<V>> map, Function<String, K> keyParser) {
        this.map = map;
        this.keyParser = keyParser;
    }

    public static <K, V> ParamMap<K, V> parse(
        @Nullable Map<String, String> map, Function<String, K> keyParser, Function<String, V> valueParser
    ) {
        // An absent map gives an empty ParamMap, which resolves to an empty map.
        if (map == null) {
            return new ParamMap<>(ImmutableMap.of(), keyParser);
        } else {
            ImmutableMap<String, Param<V>> params = map.entrySet().stream()
                    .collect(ImmutableMap.toImmutableMap(Map.Entry::getKey, e -> Param.parse(e.getValue(), valueParser)));
            return new ParamMap<>(params, keyParser);
        }
    }

    /**
     * Every entry must resolve, and the first one that cannot throws with its string key. If
     * keyParser maps two strings to equal keys, Guava's build throws IllegalArgumentException.
     */
    public ImmutableMap<K, V> resolve(SubscriptionParams params) throws UnresolvedConfigException {
        ImmutableMap.Builder<K, V> builder = ImmutableMap.builder();
        for (Map.Entry<String, Param<V>> entry : map.entrySet()) {
            String key = entry.getKey();
            V value = entry.getValue().resolve(params, key);
            builder.put(keyParser.apply(key), value);
        }
        return builder.build();
    }
}
