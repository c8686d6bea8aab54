package io.dalbero.viper.fake.execution;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.dalbero.viper.execution.ExecutionServiceGrpc;
import io.dalbero.viper.execution.ExecutionTaskSpec;
import io.dalbero.viper.execution.SubmitExecutionTasksRequest;
import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.inprocess.InProcessChannelBuilder;
import io.grpc.inprocess.InProcessServerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class FakeExecutionServiceTest {

    @Test
    void keepsLatestSubmitPerAccountAndWritesItsPositionPoints() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        var service = new FakeExecutionService(Duration.ofMillis(100));
        Server server = InProcessServerBuilder.forName("fake-execution").addService(service).build().start();
        ManagedChannel channel = InProcessChannelBuilder.forName("fake-execution").build();
        try {
            var stub = ExecutionServiceGrpc.newBlockingStub(channel);
            service.run();
            stub.submitExecutionTasks(request("BTC-PERP", 1.5));
            stub.submitExecutionTasks(request("ETH-PERP", -2.0));
            System.setErr(new PrintStream(captured, true));
            Thread.sleep(500);
        } finally {
            System.setErr(err);
            channel.shutdownNow();
            server.shutdownNow();
        }
        String out = captured.toString();
        assertTrue(out.contains("symbol=ETH-PERP"), out);
        assertTrue(out.contains("target=\"TARGET_AMOUNT\""), out);
        assertTrue(out.contains("value=-2.0"), out);
        assertFalse(out.contains("BTC-PERP"), out);
    }

    private static SubmitExecutionTasksRequest request(String symbol, double amount) {
        return SubmitExecutionTasksRequest.newBuilder()
                .setExchangeId("fake")
                .setAccountName("main")
                .addSpec(ExecutionTaskSpec.newBuilder().setMarketSymbol(symbol).setTargetAmount(amount))
                .build();
    }
}
