// Stand-in for io.dalbero.zeus.common.Stringify (the maker's exchange client): the joiner of compact log strings.
package io.dalbero.zeus.common;

import com.google.common.base.Joiner;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Stringify {

    private static final Joiner JOINER = Joiner.on(':').useForNull("NULL");

    public static Joiner joiner() {
        return JOINER;
    }

    private Stringify() {}
}
