package io.velradex.onpremise.agents.infra.utils.threads;

import org.junit.Test;
import org.mockito.Mockito;

/**
 * Spies on a TestTimer built with 50, starts it, waits 150 ms and verifies that run was called
 * exactly once.
 */
public class FastShutdownTimeoutTimerTest {


    static int intervalMS = 50;


    private TestTimer testTimer;

    @Test
    public void startTimer_isExecutedOnce() {
        testTimer = Mockito.spy(new TestTimer(intervalMS));
        testTimer.start();
        ThreadUtils.sleepMillis(intervalMS * 3);
        Mockito.verify(testTimer).run();
    }
}
