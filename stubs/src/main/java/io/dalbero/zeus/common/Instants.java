// Stand-in for io.dalbero.zeus.common.Instants (the maker's exchange client): protobuf timestamp conversion.
package io.dalbero.zeus.common;

import com.google.protobuf.Timestamp;

import java.time.Instant;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Instants {

    public static Instant fromProto(Timestamp timestamp) {
        return Instant.ofEpochSecond(timestamp.getSeconds(), timestamp.getNanos());
    }

    private Instants() {}
}
