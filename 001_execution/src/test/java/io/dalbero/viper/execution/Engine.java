/*
 * Builds the same injector as ExecutionEngine.main for tests. It copies each listed resource file
 * into a fresh temp folder, overwrites any that the test passes as name and text pairs, and calls
 * createInjector with the test's clock and its own executors. The executor counts tasks in flight,
 * so awaitIdle and close can wait for background work. Helpers build the per-account and
 * per-market child injectors and reach positions and orders through the shared session manager,
 * and the nested Log captures System.err so tests can read and count log lines.
 */
package io.dalbero.viper.execution;

import static com.google.common.util.concurrent.MoreExecutors.listeningDecorator;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.inject.Injector;
import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.portfolio.PortfolioManagerModule;
import io.dalbero.viper.execution.position.PositionManagerModule;
import io.dalbero.zeus.AccountId;
import io.dalbero.zeus.AssetSymbol;
import io.dalbero.zeus.MarketSymbol;
import io.dalbero.zeus.client.session.SessionManager;
import io.dalbero.zeus.client.session.account.OrderSession;
import io.dalbero.zeus.client.session.account.PositionSession;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import org.yaml.snakeyaml.Yaml;

/**
 * Test helper: the injector that ExecutionEngine.main builds, over a copy of src/test/resources/engine
 * with some files replaced, and the exchange stand-in it trades on.
 */
public final class Engine implements AutoCloseable {

    /**
     * Every file the engine folder needs; a name missing from the classpath makes
     * getResourceAsStream return null, and the copy then fails.
     */
    private static final List<String> FILES = List.of("execution.yml", "exchange.yml", "symbols.yml",
        "experiments.yml", "leverage.yml", "market.yml", "margin.yml", "order.yml", "position.yml",
        "pricing.yml", "settings.yml", "sizing.yml", "trigger.yml", "subscriptions.yml");

    public final Path dir;
    public final SessionManager sessions;
    public final Injector injector;
    private final AtomicInteger busy = new AtomicInteger();
    private final ListeningExecutorService executor = listeningDecorator(
        new ThreadPoolExecutor(0, Integer.MAX_VALUE, 1, TimeUnit.MINUTES, new SynchronousQueue<>()) {
            @Override
            public void execute(Runnable task) {
                // Raised before the handoff, so a task not yet started already counts and
                // awaitIdle cannot see zero too early.
                busy.incrementAndGet();
                super.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        // In finally, so a task that throws still lowers the count.
                        busy.decrementAndGet();
                    }
                });
            }
        });
    /**
     * Each Engine has its own scheduler thread, which close shuts down.
     */
    private final ListeningScheduledExecutorService scheduler = listeningDecorator(Executors.newScheduledThreadPool(1));

    /** Test folders live until the JVM exits, as the stores keep polling their files. */
    private static final List<Path> DIRS = new CopyOnWriteArrayList<>();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> DIRS.forEach(dir -> {
            try (Stream<Path> paths = Files.walk(dir)) {
                // Reverse order puts each child path before its parent, so files are deleted
                // before their folders; failed deletes are ignored.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (IOException e) {
                // left behind
            }
        })));
    }

    public static Path tempDir() throws IOException {
        Path dir = Files.createTempDirectory("engine-test");
        DIRS.add(dir);
        return dir;
    }

    /** files: pairs of file name and the text that replaces it. */
    public Engine(Clock clock, String... files) throws IOException {
        this.dir = tempDir();
        for (String name : FILES) {
            try (InputStream in = Engine.class.getResourceAsStream("/engine/" + name)) {
                Files.write(dir.resolve(name), in.readAllBytes());
            }
        }
        // Defaults are copied first and replacements are written over them: new Engine(clock,
        // "sizing.yml", text) replaces only sizing.yml. An odd count of strings fails on the last
        // name with an index error.
        for (int i = 0; i < files.length; i += 2) {
            Files.writeString(dir.resolve(files[i]), files[i + 1]);
        }
        // execution.yml is read after the overlay, so a test can replace the main config as well.
        ExecutionEngineYml yml = new Yaml().loadAs(Files.readString(dir.resolve("execution.yml")), ExecutionEngineYml.class);
        injector = ExecutionEngine.createInjector(yml, dir, clock, executor, scheduler);
        // This is the instance bound in createInjector, so tests see the same sessions the engine
        // trades on.
        sessions = injector.getInstance(SessionManager.class);
    }

    public static AccountId account(String name) {
        // Every test account is on exchange id ex.
        return AccountId.of("ex", name);
    }

    /** The account's child injector, as TriggerScheduler sets it up. */
    public Injector portfolio(String account) {
        // Each call builds a new child injector, so objects that are singletons inside it are not
        // shared between calls.
        return injector.createChildInjector(new PortfolioManagerModule().setAccountId(account(account)));
    }

    /** The market's child injector under the account's, as PortfolioManager sets it up. */
    public Injector position(String account, String canonicalSymbol) {
        return portfolio(account).createChildInjector(
            new PositionManagerModule().setCanonicalMarketSymbol(CanonicalMarketSymbol.of(canonicalSymbol)));
    }

    /** The stand-in's position of the account in an exchange market (all margin in USDT). */
    public PositionSession positionSession(String account, String exchangeSymbol) {
        return sessions.getAccountSession(account(account)).getMarginSessionManager().getMargin(AssetSymbol.of("USDT"))
            .getPositionSessionManager().getPosition(MarketSymbol.of(exchangeSymbol));
    }

    public List<OrderSession> activeOrders(String account, String exchangeSymbol) {
        // A snapshot list, so later order changes do not alter what the test holds.
        return List.copyOf(positionSession(account, exchangeSymbol).getOrderSessionManager().getActiveOrders(true).values());
    }

    public void write(String name, String text) throws IOException {
        Files.writeString(dir.resolve(name), text);
    }

    public static void await(BooleanSupplier condition) {
        // Checks the condition before each 20 ms sleep for up to ten seconds (10_000_000_000 ns);
        // a condition that is already true returns at once.
        for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean(); ) {
            if (System.nanoTime() > end) {
                fail("Timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt becomes an unchecked exception, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until nothing runs on the engine's executor. */
    public void awaitIdle() {
        await(() -> busy.get() == 0);
    }

    @Override
    public void close() {
        // Running tasks finish before shutdownNow interrupts the threads; a task that never ends
        // makes the wait fail after ten seconds.
        awaitIdle();
        executor.shutdownNow();
        scheduler.shutdownNow();
    }

    /** Captures what is logged (SLF4J simple writes to System.err) while open. */
    public static final class Log implements AutoCloseable {
        /**
         * Taken when the Log opens, so close restores whatever System.err was at that moment.
         */
        private final PrintStream original = System.err;
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Log() {
            System.setErr(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    // Single bytes go through the array overload, so capture and pass-through
                    // happen in one place.
                    write(new byte[] {(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    // Locked because several threads may log at once; the bytes still go on to the
                    // original stream, so the output stays visible.
                    synchronized (out) {
                        out.write(b, off, len);
                    }
                    original.write(b, off, len);
                }
            }, true));
        }

        public String text() {
            synchronized (out) {
                return out.toString();
            }
        }

        public int count(String part) {
            // With limit -1, trailing empty pieces are kept, so the count is pieces minus one: "a
            // x b x" split on "x" gives three pieces, so the count is 2.
            return text().split(java.util.regex.Pattern.quote(part), -1).length - 1;
        }

        @Override
        public void close() {
            System.setErr(original);
        }
    }
}
