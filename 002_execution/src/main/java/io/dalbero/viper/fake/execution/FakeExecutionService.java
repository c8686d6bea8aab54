/*
 * Fake gRPC execution service that keeps the latest submit request for each account and
 * periodically writes each stored task spec as a "position" metric. Submits on gRPC threads
 * replace any earlier request for the same exchange and account name. The scheduler thread,
 * started by run, reads the map once per log period. Get and cancel calls are only logged and
 * answered with empty responses. Stored requests are not removed anywhere in this class.
 */
package io.dalbero.viper.fake.execution;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import io.dalbero.timbersaw.Logger;
import io.dalbero.timbersaw.MetricWriter;
import io.dalbero.timbersaw.Metrics;
import io.dalbero.timbersaw.Timbersaw;
import io.dalbero.viper.execution.CancelExecutionTasksRequest;
import io.dalbero.viper.execution.CancelExecutionTasksResponse;
import io.dalbero.viper.execution.ExecutionServiceGrpc;
import io.dalbero.viper.execution.ExecutionTaskSpec;
import io.dalbero.viper.execution.GetExecutionTasksRequest;
import io.dalbero.viper.execution.GetExecutionTasksResponse;
import io.dalbero.viper.execution.SubmitExecutionTasksRequest;
import io.dalbero.viper.execution.SubmitExecutionTasksResponse;
import io.dalbero.zeus.AccountId;
import io.grpc.stub.StreamObserver;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
final class FakeExecutionService extends ExecutionServiceGrpc.ExecutionServiceImplBase implements Runnable {

    private static final Logger log = Timbersaw.getLogger(FakeExecutionService.class);

    /**
     * Gap between the end of one logging pass and the start of the next.
     */
    private final Duration logPeriod;

    /**
     * A single thread means logging passes never run at the same time. It is a daemon, so it does
     * not keep the process alive once the server has failed to start or has stopped.
     */
    private final ListeningScheduledExecutorService scheduler = MoreExecutors.listeningDecorator(
            Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setDaemon(true).build())
    );

    // Written by gRPC threads, read by the scheduler thread.
    private final Map<AccountId, SubmitExecutionTasksRequest> requests = new ConcurrentHashMap<>();

    FakeExecutionService(Duration logPeriod) {
        this.logPeriod = logPeriod;
    }

    @Override
    public void run() {
        // The first pass runs at once. Each later pass starts logPeriod after the previous one
        // ends, so passes never overlap. A log_period_seconds of 0 gives a zero delay, which the
        // executor rejects. If a pass throws, the executor suppresses all later passes.
        scheduler.scheduleWithFixedDelay(this::logRequests, Duration.ZERO, logPeriod);
    }

    /**
     * Writes one metric point for each task spec of every stored request. The points are tagged
     * with the account's exchange id, account name and market symbol, and the target field names
     * which target case is set. Map iteration is weakly consistent, so a request replaced during a
     * pass may appear in its old or new form.
     */
    private void logRequests() {
        for (var entry : requests.entrySet()) {
            AccountId accountId = entry.getKey();
            SubmitExecutionTasksRequest request = entry.getValue();
            for (ExecutionTaskSpec spec : request.getSpecList()) {

                MetricWriter writer = Metrics.getMetricWriter("position")
                        .addTag("exchange_id", accountId.getExchangeId().getStringValue())
                        .addTag("account_name", accountId.getAccountName().getStringValue())
                        .addTag("symbol", spec.getMarketSymbol())
                        .addField("target", spec.getAchievableCase().name());

                // Copies the value of whichever target is set. For any other case the point is
                // still written, with only the target field naming that case.
                switch (spec.getAchievableCase()) {
                    case TARGET_AMOUNT -> writer.addField("value", spec.getTargetAmount());
                    case TARGET_COST_IN_MARGIN_ASSET -> writer.addField("value", spec.getTargetCostInMarginAsset());
                    case TARGET_COST_TO_WALLET_BALANCE_RATIO ->
                            writer.addField("value", spec.getTargetCostToWalletBalanceRatio());
                    case TARGET_VALUE_IN_MARGIN_ASSET -> writer.addField("value", spec.getTargetValueInMarginAsset());
                    case TARGET_VALUE_TO_TOTAL_VALUE_RATIO ->
                            writer.addField("value", spec.getTargetValueToTotalValueRatio());
                    default -> {
                    }
                }

                writer.write();
            }
        }
    }

    @Override
    public void submitExecutionTasks(
            SubmitExecutionTasksRequest request,
            StreamObserver<SubmitExecutionTasksResponse> observer
    ) {
        log.info("Received SubmitExecutionTasksRequest:\n{}.", request);

        AccountId accountId = AccountId.of(
                request.getExchangeId(),
                request.getAccountName()
        );

        // Replaces any earlier request for the same account. For example, submitting two specs and
        // then one leaves one point per pass for that account.
        requests.put(accountId, request);
        observer.onNext(SubmitExecutionTasksResponse.getDefaultInstance());
        observer.onCompleted();
    }

    @Override
    public void getExecutionTasks(
            GetExecutionTasksRequest request,
            StreamObserver<GetExecutionTasksResponse> observer
    ) {
        log.info("Received GetExecutionTasksRequest:\n{}.", request);
        // Always answers with an empty response; the stored requests are not consulted.
        observer.onNext(GetExecutionTasksResponse.getDefaultInstance());
        observer.onCompleted();
    }

    @Override
    public void cancelExecutionTasks(
            CancelExecutionTasksRequest request,
            StreamObserver<CancelExecutionTasksResponse> observer
    ) {
        log.info("Received CancelExecutionTasksRequest:\n{}.", request);
        // Cancels nothing: stored requests remain and keep being logged.
        observer.onNext(CancelExecutionTasksResponse.getDefaultInstance());
        observer.onCompleted();
    }
}
