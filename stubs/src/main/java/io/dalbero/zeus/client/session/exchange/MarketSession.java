// Stand-in for io.dalbero.zeus.client.session.exchange.MarketSession (the maker's exchange gateway client): one market
// of the in-memory exchange, whose sizes and book come from the exchange file.
package io.dalbero.zeus.client.session.exchange;

import com.google.protobuf.Timestamp;

import io.dalbero.zeus.AssetSymbol;
import io.dalbero.zeus.ExchangeId;
import io.dalbero.zeus.MarketSymbol;
import io.dalbero.zeus.client.context.market.MarketContext;
import io.dalbero.zeus.client.context.market.price.Price;
import io.dalbero.zeus.client.context.market.price.PriceContext;
import io.dalbero.zeus.client.context.market.quantity.MarginTradingQuantityContext;
import io.dalbero.zeus.client.session.ExchangeYml;
import io.dalbero.zeus.common.OrderBookSnapshot;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Holds the market as last read. Each read hands the new book to the book listeners, which fill the resting orders it
 * crosses; reads, submits and cancels of the market's orders hold this session's lock.
 */
@ThreadSafe
public final class MarketSession {

    private final Path file;
    private final ExchangeId exchangeId;
    private final MarketSymbol marketSymbol;
    private final List<Consumer<OrderBookSnapshot>> bookListeners = new CopyOnWriteArrayList<>();
    private volatile AssetSymbol marginAssetSymbol;
    private volatile MarketContext context;
    private volatile OrderBookSnapshot book;

    MarketSession(Path file, ExchangeId exchangeId, MarketSymbol marketSymbol, ExchangeYml.Market yml) {
        this.file = file;
        this.exchangeId = exchangeId;
        this.marketSymbol = marketSymbol;
        apply(yml);
    }

    public MarketContext getContext() {
        return context;
    }

    public AssetSymbol getMarginAssetSymbol() {
        return marginAssetSymbol;
    }

    public MarketSymbol getMarketSymbol() {
        return marketSymbol;
    }

    public Price getMidPrice() {
        OrderBookSnapshot book = this.book;
        return Price.of(marketSymbol, (book.getBid(0).getPrice() + book.getAsk(0).getPrice()) / 2);
    }

    public OrderBookStream newOrderBookStream() {
        return new OrderBookStream(this);
    }

    public void sync() {
        read();
    }

    /**
     * The book as last read, for the in-memory exchange's orders.
     */
    public OrderBookSnapshot getBook() {
        return book;
    }

    /**
     * The listener gets every book read from now on, under this session's lock.
     */
    public void addBookListener(Consumer<OrderBookSnapshot> listener) {
        bookListeners.add(listener);
    }

    synchronized OrderBookSnapshot read() {
        apply(ExchangeYml.load(file).exchanges.get(exchangeId.getStringValue()).markets.get(marketSymbol.getStringValue()));
        OrderBookSnapshot book = this.book;
        bookListeners.forEach(listener -> listener.accept(book));
        return book;
    }

    private void apply(ExchangeYml.Market yml) {
        AssetSymbol marginAssetSymbol = AssetSymbol.of(yml.margin_asset);
        this.marginAssetSymbol = marginAssetSymbol;
        context = new MarketContext(
            new MarginTradingQuantityContext(marketSymbol, marginAssetSymbol, yml.contract_size, yml.lots_increment, yml.min_lots),
            new PriceContext(marketSymbol, yml.tick_size));
        Instant now = Instant.now();
        book = OrderBookSnapshot.newBuilder()
            .setMarketSymbol(marketSymbol.getStringValue())
            .addAllBid(levels(yml.bids, Comparator.reverseOrder()))
            .addAllAsk(levels(yml.asks, Comparator.naturalOrder()))
            .setMetadata(OrderBookSnapshot.Metadata.newBuilder()
                .setClientTimestamp(Timestamp.newBuilder().setSeconds(now.getEpochSecond()).setNanos(now.getNano())))
            .build();
    }

    /**
     * Best first: bids by falling price, asks by rising price.
     */
    private static List<OrderBookSnapshot.Level> levels(List<ExchangeYml.Level> levels, Comparator<Double> order) {
        return levels.stream()
            .sorted(Comparator.comparing((ExchangeYml.Level level) -> level.price, order))
            .map(level -> OrderBookSnapshot.Level.newBuilder().setPrice(level.price).setLots(level.lots).build())
            .toList();
    }
}
