// Stand-in for io.dalbero.zeus.client.context.market.MarketContext (the maker's exchange client): the quantity and
// price rules of one market.
package io.dalbero.zeus.client.context.market;

import io.dalbero.zeus.client.context.market.price.PriceContext;
import io.dalbero.zeus.client.context.market.quantity.QuantityContext;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class MarketContext {

    private final QuantityContext quantityContext;
    private final PriceContext priceContext;

    public MarketContext(QuantityContext quantityContext, PriceContext priceContext) {
        this.quantityContext = quantityContext;
        this.priceContext = priceContext;
    }

    public QuantityContext getQuantityContext() {
        return quantityContext;
    }

    public PriceContext getPriceContext() {
        return priceContext;
    }
}
