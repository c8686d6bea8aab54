/*
 * Holds one order's signed lots, position side and placement metadata as chosen by the sizing
 * step. Once a price is known, it turns them into a placement instruction. The price is passed in
 * separately because it is computed after sizing, from this same object.
 */
package io.dalbero.viper.execution.position;

import io.dalbero.zeus.client.context.market.price.RoundedPrice;
import io.dalbero.zeus.client.context.market.quantity.Lots;
import io.dalbero.zeus.common.OrderSpec;
import io.dalbero.zeus.common.PositionExpectation;
import io.dalbero.zeus.common.PositionSide;
import io.dalbero.zeus.common.TimeInForce;
import io.dalbero.zeus.exchange.PlaceOrderInstruction;
import io.dalbero.zeus.exchange.PlaceOrderMetadata;

import javax.annotation.concurrent.Immutable;

@Immutable
final class OrderSizeDetails {

    private final Lots lots;
    private final PositionSide side;
    private final PlaceOrderMetadata metadata;

    OrderSizeDetails(Lots lots, PositionSide side, PlaceOrderMetadata metadata) {
        this.lots = lots;
        this.side = side;
        this.metadata = metadata;
    }

    Lots getLots() {
        return lots;
    }

    PositionSide getSide() {
        return side;
    }

    PlaceOrderMetadata getMetadata() {
        return metadata;
    }

    /**
     * Lots go out as their signed raw value. Closing orders are sent immediate-or-cancel, matching
     * the taker price they always get, and every other expectation is sent post-only.
     */
    PlaceOrderInstruction toInstruction(RoundedPrice price) {
        return PlaceOrderInstruction.newBuilder()
            .setOrderSpec(
                OrderSpec.newBuilder()
                    .setMarketSymbol(lots.getMarketSymbol().getStringValue())
                    .setPositionSide(side)
                    .setLots(lots.getRawValue())
                    .setPrice(price.getRawValue())
                    .setTimeInForce(
                        metadata.getPositionExpectation() == PositionExpectation.CLOSE_POSITION
                            ? TimeInForce.IMMEDIATE_OR_CANCEL
                            : TimeInForce.POST_ONLY
                    )
            )
            .setMetadata(metadata)
            .build();
    }
}
