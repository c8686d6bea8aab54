// Stand-in for the exchange gateway behind io.dalbero.zeus sessions (the maker's exchange gateway client): the YAML
// file of the in-memory exchange.
package io.dalbero.zeus.client.session;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

/**
 * The whole exchange file: exchanges by id, each with markets by symbol, and the accounts.
 */
public final class ExchangeYml {

    public Map<String, Exchange> exchanges;
    public List<Account> accounts;

    public static final class Exchange {
        public Map<String, Market> markets;
    }

    public static final class Market {
        public String margin_asset;
        public double contract_size;
        public double lots_increment;
        public double min_lots;
        public double tick_size;
        public List<Level> bids;
        public List<Level> asks;
    }

    public static final class Level {
        public double price;
        public double lots;
    }

    public static final class Account {
        public String exchange;
        public String account;
        public Map<String, Double> equity;
        public Map<String, Double> positions;
    }

    public static ExchangeYml load(Path path) {
        try (Reader reader = Files.newBufferedReader(path)) {
            return new Yaml(new Constructor(ExchangeYml.class, new LoaderOptions())).load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
