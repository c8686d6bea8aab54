/*
 * Compiles the glob into a regex once, in the constructor, and matches whole strings against it.
 */
package io.dalbero.viper.execution.utils;

import java.util.regex.Pattern;

import javax.annotation.concurrent.Immutable;

/**
 * A whole-string pattern where '*' matches any run of characters, '?' exactly one, and every other
 * character itself.
 */
@Immutable
public final class Glob {

    private final String pattern;
    private final Pattern regex;

    public Glob(String pattern) {
        this.pattern = pattern;
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            switch (c) {
                case '*' -> regex.append(".*");
                case '?' -> regex.append('.');
                // Each literal is quoted alone, so "BTC*" becomes \QB\E\QT\E\QC\E.* and matches
                // BTC and BTCUSDT, but not XBTC.
                default -> regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // DOTALL lets '*' and '?' match line breaks too.
        this.regex = Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    public boolean matches(String text) {
        return regex.matcher(text).matches();
    }

    @Override
    public String toString() {
        return pattern;
    }
}
