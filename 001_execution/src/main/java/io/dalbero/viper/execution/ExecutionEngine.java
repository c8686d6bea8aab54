/*
 * Starts the engine from one YAML config: main reads the path in args[0], binds that file into
 * ExecutionEngineYml, and builds a Guice injector. createInjector resolves every file name against
 * the config's folder and binds the clock, both executors and a session manager as instances, next
 * to the profile, mapping and experiment modules. Tests call createInjector directly with their
 * own clock and executors. main then gets TriggerScheduler from the injector and starts it.
 */
package io.dalbero.viper.execution;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.inject.Guice;
import com.google.inject.Injector;

import io.dalbero.viper.execution.experiment.ExperimentModule;
import io.dalbero.viper.execution.mapping.MappingModule;
import io.dalbero.viper.execution.profile.ProfileModule;
import io.dalbero.viper.execution.trigger.TriggerScheduler;
import io.dalbero.zeus.client.session.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.concurrent.Executors;

import javax.annotation.concurrent.NotThreadSafe;

import org.yaml.snakeyaml.Yaml;

@NotThreadSafe
public final class ExecutionEngine {

    public static void main(String[] args) throws IOException {
        // Only args[0] is read, as the path of the YAML config.
        if (args.length < 1) {
            throw new IllegalArgumentException("No main config provided");
        }

        Path mainYmlPath = Paths.get(args[0]);
        ExecutionEngineYml mainYml = loadConfig(mainYmlPath);
        // The path is made absolute before taking its parent, since a bare name such as
        // execution.yml has no parent and getParent would return null.
        Path ymlDir = mainYmlPath.toAbsolutePath().getParent();

        ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
        // The pool has a single thread, so scheduled tasks run one at a time and a long task
        // delays the ones after it.
        ListeningScheduledExecutorService scheduler =
                MoreExecutors.listeningDecorator(Executors.newScheduledThreadPool(1));

        // The scheduler's thread is not a daemon, so the program stays up after main returns.
        createInjector(mainYml, ymlDir, Clock.systemUTC(), executor, scheduler)
                .getInstance(TriggerScheduler.class)
                .start();
    }

    /**
     * The stores are eager singletons, so each loads its file while the injector is built.
     */
    static Injector createInjector(
            ExecutionEngineYml mainYml,
            Path ymlDir,
            Clock clock,
            ListeningExecutorService executor,
            ListeningScheduledExecutorService scheduler
    ) {
        // Built outside Guice from the exchange file and bound as an instance, so every consumer
        // in the injector shares this one manager.
        SessionManager sessionManager = new SessionManager(ymlDir.resolve(mainYml.exchange_yml));
        return Guice.createInjector(
                new ProfileModule().setYml(mainYml.profiles).setYmlDir(ymlDir),
                new MappingModule().setYml(mainYml.mapping).setYmlDir(ymlDir),
                new ExperimentModule(ymlDir.resolve(mainYml.experiments_yml)),
                binder -> {
                    binder.bind(Clock.class).toInstance(clock);
                    binder.bind(ListeningExecutorService.class).toInstance(executor);
                    binder.bind(ListeningScheduledExecutorService.class).toInstance(scheduler);
                    binder.bind(SessionManager.class).toInstance(sessionManager);
                });
    }

    private static ExecutionEngineYml loadConfig(Path mainYmlPath) throws IOException {
        try (InputStream in = Files.newInputStream(mainYmlPath)) {
            // SnakeYAML fills the public fields by key name, so the file's keys must match them,
            // such as exchange_yml.
            return new Yaml().loadAs(in, ExecutionEngineYml.class);
        }
    }

    private ExecutionEngine() {}
}
