/*
 * Parsed profile subscription string: a profile id plus key=value parameters, as in "fixed(lots=2,
 * side=buy)". parse checks the whole string against SUBSCRIPTION_PATTERN, converts the name with
 * the caller's id parser, then collects the pairs with PARAMS_PATTERN.
 */
package io.dalbero.viper.execution.profile.subscription;

import com.google.common.collect.ImmutableMap;

import io.dalbero.zeus.StringKey;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class ParamSub<I extends StringKey> {

    /**
     * Group 1 is the name; group 2, present only when parentheses follow, holds zero or more
     * key=value pairs with optional commas between them.
     */
    private static final Pattern SUBSCRIPTION_PATTERN = Pattern.compile("^([\\w.-]+)(?:\\(((?:[\\w.-]+\\s*=\\s*[\\w.-]+(?:\\s*,\\s*)?)*)\\))?$");
    private static final Pattern PARAMS_PATTERN = Pattern.compile("([\\w.-]+)\\s*=\\s*([\\w.-]+)");
    private final I profileId;
    private final SubscriptionParams params;

    private ParamSub(I profileId, SubscriptionParams params) {
        this.profileId = profileId;
        this.params = params;
    }

    public static <I extends StringKey> ParamSub<I> parse(
            String str,
            Function<String, I> parser
    ) {
        Matcher matcher = SUBSCRIPTION_PATTERN.matcher(str);
        if (!matcher.matches()) {
            throw new IllegalArgumentException(String.format("Invalid profile subscription: %s", str));
        }

        I profileId = parser.apply(matcher.group(1));
        // group(2) is null for "fixed", giving empty params; "fixed()" gives an empty string and
        // also ends with no params.
        String paramsStr = null;
        if (matcher.groupCount() == 2) {
            paramsStr = matcher.group(2);
        }
        if (paramsStr == null) {
            return new ParamSub<>(profileId, SubscriptionParams.empty());
        }

        ImmutableMap.Builder<String, String> params = ImmutableMap.builder();
        Matcher paramsMatcher = PARAMS_PATTERN.matcher(paramsStr);
        // A key repeated inside the parentheses makes build() throw IllegalArgumentException.
        while (paramsMatcher.find()) {
            params.put(paramsMatcher.group(1), paramsMatcher.group(2));
        }

        return new ParamSub<>(profileId, new SubscriptionParams(params.build()));
    }

    public I getProfileId() {
        return profileId;
    }

    public SubscriptionParams getParams() {
        return params;
    }

    /**
     * Keys in the given params replace same-named keys from the subscription string.
     */
    public ParamSub<I> extendParams(SubscriptionParams params) {
        return new ParamSub<>(profileId, this.params.extend(params));
    }
}
