// Stand-in for io.dalbero.zeus.common.Orders (the maker's exchange client): compact log strings of orders.
package io.dalbero.zeus.common;

import com.google.protobuf.TextFormat;

import io.dalbero.zeus.exchange.PlaceOrderInstruction;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Orders {

    /**
     * Symbol, side, signed lots, price and time in force, e.g. "BTCUSDT:DEFAULT:-0.5:100.0:POST_ONLY".
     */
    public static String toString(OrderSpec spec) {
        return Stringify.joiner().join(
            spec.getMarketSymbol(), spec.getPositionSide(), spec.getLots(), spec.getPrice(), spec.getTimeInForce());
    }

    /**
     * The spec as above, then the metadata in protobuf short form.
     */
    public static String toString(PlaceOrderInstruction instruction) {
        return toString(instruction.getOrderSpec()) + " " + TextFormat.shortDebugString(instruction.getMetadata());
    }

    private Orders() {}
}
