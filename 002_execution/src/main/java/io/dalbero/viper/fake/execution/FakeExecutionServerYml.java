/*
 * Plain holder that SnakeYAML fills from the keys port and log_period_seconds.
 */
package io.dalbero.viper.fake.execution;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class FakeExecutionServerYml {

    public int port;

    public int log_period_seconds;
}
