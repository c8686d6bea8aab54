/*
 * A configuration value that is either a literal or a reference to a subscription variable,
 * optionally with an inline default. Text of the form $name or $name(default), with name made of
 * word characters, becomes a variable reference. Any other text is parsed whole as a literal. The
 * value is resolved later against SubscriptionParams, where a variable takes precedence over the
 * inline or literal value.
 */
package io.dalbero.viper.execution.profile.common;

import io.dalbero.viper.execution.profile.subscription.SubscriptionParams;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class Param<V> {

    /**
     * "$lev(2.5)" gives variable lev with default 2.5, and "$lev" gives lev with no default.
     * "$lev()" and "$a-b" do not match, so they are handed to the parser as literals.
     */
    private static final Pattern PATTERN = Pattern.compile("^\\$(\\w+)(?:\\((.+)\\))?$");

    @Nullable
    private final String variable;

    @Nullable
    private final V value;

    private final Function<String, V> parser;

    private Param(@Nullable String variable, @Nullable V value, Function<String, V> parser) {
        this.variable = variable;
        this.value = value;
        this.parser = parser;
    }

    public static <V> Param<V> parse(@Nullable String text, Function<String, V> parser) {
        if (text == null) {
            return new Param<>(null, null, parser);
        }
        Matcher matcher = PATTERN.matcher(text);
        if (matcher.matches()) {
            String valueStr = matcher.group(2);
            return new Param<>(matcher.group(1), valueStr == null ? null : parser.apply(valueStr), parser);
        } else {
            return new Param<>(null, parser.apply(text), parser);
        }
    }

    /**
     * An empty param, one with no variable and no value, never overrides anything. Any other
     * incoming param replaces this one completely, including its default.
     */
    public Param<V> merge(Param<V> that) {
        if (that.variable == null && that.value == null) {
            return this;
        } else {
            return that;
        }
    }

    /**
     * Unresolved values throw UnresolvedConfigException carrying the key, plus the variable name
     * when there is one.
     */
    public V resolve(SubscriptionParams params, String key) throws UnresolvedConfigException {
        V value = resolveNullable(params);
        if (value == null) {
            if (variable == null) {
                throw new UnresolvedConfigException(key);
            } else {
                throw new UnresolvedConfigException(key, variable);
            }
        }
        return value;
    }

    public V resolveDefault(SubscriptionParams params, V defaultValue) {
        V value = resolveNullable(params);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * When the variable is missing from the params, or the parser returns null for it, the inline
     * default or literal is used. When neither exists, the result is null.
     */
    @Nullable
    public V resolveNullable(SubscriptionParams params) {
        V result = null;
        if (variable != null) {
            String paramValue = params.getStringValue(variable);
            result = paramValue == null ? null : parser.apply(paramValue);
        }
        if (result == null && value != null) {
            result = value;
        }
        return result;
    }
}
