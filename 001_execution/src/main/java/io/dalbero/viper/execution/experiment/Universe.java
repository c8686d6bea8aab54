/*
 * Assigns the current account and market to a group for each named experiment and reports those
 * assignments as metrics. reset starts a new Session for an execution id. assign asks that
 * session, which draws a group through getRandomAssignment the first time an experiment is named
 * and returns the cached group after that. record writes every cached assignment. reset must run
 * before assign or record, because the session starts out null. Session calls are serialized by
 * locking the AtomicReference itself, which stays the same object even when reset swaps its
 * content.
 */
package io.dalbero.viper.execution.experiment;

import static com.google.common.collect.ImmutableList.toImmutableList;
import static io.dalbero.tusk.Metric.metric;

import com.google.common.collect.ImmutableList;

import io.dalbero.tusk.Metric;
import io.dalbero.viper.execution.mapping.CanonicalMarketSymbol;
import io.dalbero.viper.execution.position.ExecutionId;
import io.dalbero.zeus.AccountId;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
public final class Universe {

    private static final Logger log = LoggerFactory.getLogger(Universe.class);

    private static final Metric EXPERIMENT = metric("executions", "experiments");
    private static final Metric EXPERIMENT_V2 = metric("executions", "experiments_v2");

    private final AccountId accountId;
    private final CanonicalMarketSymbol cMarketSymbol;
    private final ExperimentStore experiments;
    private final Random random;

    /**
     * Holds the Session for the latest execution; it is null until the first reset.
     */
    private final AtomicReference<Session> session = new AtomicReference<>(null);

    Universe(
        AccountId accountId,
        CanonicalMarketSymbol cMarketSymbol,
        ExperimentStore experiments,
        Random random
    ) {
        this.accountId = accountId;
        this.cMarketSymbol = cMarketSymbol;
        this.experiments = experiments;
        this.random = random;
    }

    public void reset(ExecutionId executionId) {
        // Replacing the whole Session drops earlier assignments, so each new execution draws fresh
        // groups.
        session.set(new Session(executionId, this::getRandomAssignment));
    }

    public ExperimentGroupName assign(ExperimentName experimentName) {
        synchronized (session) {
            return session.get().getAssignedGroup(experimentName);
        }
    }

    public void record() {
        synchronized (session) {
            session.get().record();
        }
    }

    /**
     * Rules are applied in order. A market outside the experiment's list for this exchange gets
     * the default group. A whitelisted account gets its whitelist group. Otherwise the group comes
     * from a weighted random draw among the groups that do not blacklist the account.
     */
    private ExperimentGroupName getRandomAssignment(ExperimentName experimentName) {
        Experiment experiment = experiments.getExperiment(experimentName);

        if (!experiment.getUnifiedMarketCodes().get(accountId.getExchangeId()).contains(cMarketSymbol)) {
            return experiment.getDefaultGroup().getName();
        }

        List<ExperimentGroup> whitelisted = experiment
            .getGroups()
            .stream()
            .filter(group -> group.getWhitelistAccountIds().contains(accountId))
            .collect(toImmutableList());

        if (!whitelisted.isEmpty()) {
            // When several groups whitelist the account, the first in getGroups order wins and the
            // conflict is only logged.
            if (whitelisted.size() > 1) {
                log.error("Account {} is whitelisted in multiple groups in experiment {}.", accountId, experimentName);
            }
            return whitelisted.get(0).getName();
        }

        ImmutableList<ExperimentGroup> groups = experiment
            .getGroups()
            .stream()
            .filter(group -> !group.getBlacklistAccountIds().contains(accountId))
            .collect(toImmutableList());

        // Every group blacklists the account, so there is nothing left to draw from.
        if (groups.isEmpty()) {
            throw new IllegalStateException(
                MessageFormat.format("Could not assign group to {0} for experiment {1}", accountId, experimentName)
            );
        }

        int bound = groups.stream().mapToInt(ExperimentGroup::getWeight).sum();

        if (bound == 0) {
            throw new IllegalStateException(MessageFormat.format("Invalid bound for experiment {0}", experimentName));
        }

        // With weights 1 and 3, bound is 4 and selection falls in 0 to 3. Selection 0 stops at the
        // first group (running sum 1 > 0), and selections 1 to 3 reach the second (sum 4), giving
        // odds of 1 in 4 and 3 in 4.
        int selection = random.nextInt(bound);

        int sum = 0;
        for (ExperimentGroup group : groups) {
            sum += group.getWeight();
            if (sum > selection) {
                return group.getName();
            }
        }
        throw new IllegalStateException("No experiment group found");
    }

    @NotThreadSafe
    private static final class Session {

        private final ExecutionId executionId;
        private final Function<ExperimentName, ExperimentGroupName> assigner;

        private final Map<ExperimentName, ExperimentGroupName> assignments = new HashMap<>();

        private Session(
            ExecutionId executionId,
            Function<ExperimentName, ExperimentGroupName> assigner
        ) {
            this.executionId = executionId;
            this.assigner = assigner;
        }

        public ExperimentGroupName getAssignedGroup(ExperimentName experimentName) {
            // computeIfAbsent draws a group only on the first request for each experiment, so
            // repeated assign calls in one session return the same group.
            return assignments.computeIfAbsent(experimentName, assigner);
        }

        private void record() {
            if (assignments.isEmpty()) {
                return;
            }

            // Each assignment is written identically to both metrics. Assignments are not cleared,
            // so calling record again before reset writes them again.
            for (Map.Entry<ExperimentName, ExperimentGroupName> entry : assignments.entrySet()) {
                EXPERIMENT
                    .newEntry()
                    .putString("experiment_name", entry.getKey().getStringValue())
                    .putString("assigned_group", entry.getValue().getStringValue())
                    .putString("execution_id", executionId.getStringValue())
                    .write();

                EXPERIMENT_V2
                    .newEntry()
                    .putString("experiment_name", entry.getKey().getStringValue())
                    .putString("assigned_group", entry.getValue().getStringValue())
                    .putString("execution_id", executionId.getStringValue())
                    .write();
            }
        }
    }
}
