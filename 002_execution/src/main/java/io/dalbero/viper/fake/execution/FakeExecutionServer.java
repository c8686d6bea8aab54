/*
 * Runs a gRPC server that hosts the fake execution service, configured from a YAML file named by
 * the first command-line argument. main loads that file, turns its seconds into a Duration and
 * calls run on the calling thread. run blocks until the server terminates, and a shutdown hook
 * stops the server when the process exits.
 */
package io.dalbero.viper.fake.execution;

import io.dalbero.timbersaw.Logger;
import io.dalbero.timbersaw.Timbersaw;
import io.grpc.Server;
import io.grpc.ServerBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import javax.annotation.concurrent.NotThreadSafe;

import org.yaml.snakeyaml.Yaml;

@NotThreadSafe
public final class FakeExecutionServer implements Runnable {

    private static final Logger log = Timbersaw.getLogger(FakeExecutionServer.class);

    private final int port;
    private final Duration logPeriod;

    private FakeExecutionServer(int port, Duration logPeriod) {
        this.port = port;
        this.logPeriod = logPeriod;
    }

    @Override
    public void run() {
        var service = new FakeExecutionService(logPeriod);
        Server server = ServerBuilder
                .forPort(port)
                .addService(service)
                .build();
        // Registered before start, so a process exit at any later point still stops the server.
        Runtime.getRuntime().addShutdownHook(
                new Thread(server::shutdownNow)
        );

        try {
            // Starts the logging schedule before the port is bound, so it is already running when
            // the first request can arrive.
            service.run();

            server.start();
            log.info("Successfully bind port {}.", port);

            server.awaitTermination();
        } catch (Exception e) {
            // Checked failures, such as an IOException from start when the port is taken or an
            // interrupt while waiting, leave run as unchecked exceptions because run cannot
            // declare them.
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            throw new IllegalArgumentException("No main config provided");
        }

        // Only the first argument is read; any extra arguments are ignored.
        Path mainYmlPath = Paths.get(args[0]);
        FakeExecutionServerYml mainYml = loadConfig(mainYmlPath);
        new FakeExecutionServer(
                mainYml.port,
                Duration.ofSeconds(mainYml.log_period_seconds)
        ).run();
    }

    private static FakeExecutionServerYml loadConfig(Path mainYmlPath) throws IOException {
        try (InputStream in = Files.newInputStream(mainYmlPath)) {
            return new Yaml().loadAs(in, FakeExecutionServerYml.class);
        }
    }
}
