/*
 * Starts FakeExecutionService behind an in-process gRPC server and sends it two submits for one
 * exchange and account, the second replacing the first. While the service runs, System.err is
 * captured, and the test polls it until the ETH-PERP point has appeared twice. Then it checks the
 * first such point's target and value, and that nothing after it mentions BTC-PERP.
 */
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

    /**
     * Tag text of the ETH-PERP point; counting how often it occurs tells how many passes have
     * written it.
     */
    private static final String POINT = "symbol=ETH-PERP";

    @Test
    void keepsLatestSubmitPerAccountAndWritesItsPositionPoints() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        var service = new FakeExecutionService(Duration.ofMillis(100));
        // The server and channel share one in-process name, so the stub reaches this service with
        // no network port.
        Server server = InProcessServerBuilder.forName("fake-execution").addService(service).build().start();
        ManagedChannel channel = InProcessChannelBuilder.forName("fake-execution").build();
        String out = "";
        try {
            // Auto-flush pushes each printed line into captured as soon as it is written, so the
            // polling loop sees it.
            System.setErr(new PrintStream(captured, true));
            var stub = ExecutionServiceGrpc.newBlockingStub(channel);
            service.run();
            // Both requests go to exchange fake and account main, so the second is expected to
            // replace the first.
            stub.submitExecutionTasks(request("BTC-PERP", 1.5));
            stub.submitExecutionTasks(request("ETH-PERP", -2.0));
            // Passes run one after another on one thread: wait until two of them have written the
            // ETH-PERP point, so that a whole pass follows the first one.
            long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
            // Stays -1 until a second occurrence is found; the loop also continues until the line
            // holding it ends with a newline.
            int second = -1;
            while (System.nanoTime() < deadline
                    && (second < 0 || out.indexOf('\n', second) < 0)) {
                Thread.sleep(10);
                out = captured.toString();
                // With no occurrence yet, indexOf gives -1, the search starts at 0, finds nothing
                // and second stays -1.
                second = out.indexOf(POINT, out.indexOf(POINT) + 1);
            }
        } finally {
            // Restored before the assertions, so failure messages go to the real stream.
            System.setErr(err);
            channel.shutdownNow();
            server.shutdownNow();
        }
        int first = out.indexOf(POINT);
        // The captured text is the failure message, so a failing run shows what the service wrote.
        assertTrue(first >= 0 && out.indexOf(POINT, first + 1) > first, out);
        // The first ETH-PERP point runs from its tag to the end of its line.
        String point = out.substring(first, out.indexOf('\n', first));
        assertTrue(point.contains("target=\"TARGET_AMOUNT\""), out);
        assertTrue(point.contains("value=-2.0"), out);
        // No pass that saw the second submit may write a point of the first.
        assertFalse(out.substring(first).contains("BTC-PERP"), out);
    }

    /**
     * One spec per request; exchange and account are fixed, so every request targets the same
     * account.
     */
    private static SubmitExecutionTasksRequest request(String symbol, double amount) {
        return SubmitExecutionTasksRequest.newBuilder()
                .setExchangeId("fake")
                .setAccountName("main")
                .addSpec(ExecutionTaskSpec.newBuilder().setMarketSymbol(symbol).setTargetAmount(amount))
                .build();
    }
}
