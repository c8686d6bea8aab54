package io.dalbero.viper.execution.profile.subscription;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Immutable string params handed to profiles when their rules are resolved.
 */
@Immutable
public record SubscriptionParams(ImmutableMap<String, String> keyValues) {

    /**
     * Shared instance for the no-params case.
     */
    private static final SubscriptionParams EMPTY = new SubscriptionParams(ImmutableMap.of());

    public static SubscriptionParams empty() {
        return EMPTY;
    }

    /**
     * A null map, such as an account key with no value in YAML, gives empty params, and a key with
     * no value is left out. Values are stored via toString(), so a YAML number 2.5 becomes "2.5".
     */
    public static SubscriptionParams wrap(@Nullable Map<String, Object> raw) {
        if (raw == null) {
            return empty();
        }

        return new SubscriptionParams(
                raw.entrySet().stream()
                        .filter(e -> e.getValue() != null)
                        .collect(ImmutableMap.toImmutableMap(
                                Map.Entry::getKey,
                                e -> e.getValue().toString()
                        ))
        );
    }

    /**
     * Returns a new instance. Keys in that win: {a=1, b=2} extended by {b=3} gives {a=1, b=3}.
     */
    public SubscriptionParams extend(SubscriptionParams that) {
        Map<String, String> current = new HashMap<>(keyValues);
        current.putAll(that.keyValues);
        return new SubscriptionParams(ImmutableMap.copyOf(current));
    }

    /**
     * Returns null when the key is absent.
     */
    @Nullable
    public String getStringValue(String key) {
        return keyValues.get(key);
    }
}
