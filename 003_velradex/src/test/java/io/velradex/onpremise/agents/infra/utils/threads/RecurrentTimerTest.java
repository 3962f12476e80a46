/*
 * Drives RecurrentTimer subclasses on a 200 ms interval and counts their runs to check the start,
 * stop, cancel and reload rules. Each test sleeps a whole number of intervals plus half of one, so
 * runs fall between the sleep boundaries and the counts come out exact. Every test has a
 * five-second timeout and stops its timer at the end.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class RecurrentTimerTest {

    public static final int TESTS_TIMEOUT_MS = 5000;
    private final static int DEFAULT_INTERVAL_MS = 200;
    private static final int INVOCATION_COUNT = 1;
    private final List<RecurrentTimer> timersToStop = new ArrayList<>();

    @BeforeClass
    public static void beforeClass() {
        System.out.println("@BeforeClass " + RecurrentTimerTest.class.getSimpleName());
    }

    @AfterMethod
    public void afterMethod() {
        // Stops and empties any timers placed in the list, so timers from one test do not outlive
        // it.
        for (RecurrentTimer recurrentTimer : timersToStop) {
            recurrentTimer.stop();
        }
        timersToStop.clear();
    }

    private static RecurrentTimer createTestRecurrentTimer(final AtomicInteger counter, int interval) {
        // The RecurrentTimer constructor calls getName to create its scheduler before this
        // subclass's fields exist. That works because getName returns a constant.
        return new RecurrentTimer(interval, TimeUnit.MILLISECONDS) {

            private Long previousRunTime;

            @Override
            public String getName() {
                return "test";
            }

            @Override
            public void run() {
                int counterValue = counter.incrementAndGet();
                long now = System.currentTimeMillis();
                String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date(now));
                // The first run has no earlier time, so its delay prints as 0.
                long delay = previousRunTime != null ? now - previousRunTime : 0;
                System.out.println("now: " + date + "(" + now + ") (delay = " + delay + "ms) running " + getName() + " counterValue: " + counterValue);
                previousRunTime = now;
            }
        };
    }

    @Test(timeOut = TESTS_TIMEOUT_MS, invocationCount = INVOCATION_COUNT)
    public void recurrentTimerStartSafetyTest() {
        AtomicInteger counter = new AtomicInteger(0);
        int intervalMs = DEFAULT_INTERVAL_MS;
        int expectedTimesOfRun = 4;
        RecurrentTimer recurrentTimer = createTestRecurrentTimer(counter, intervalMs);
        recurrentTimer.start();
        // Repeat starts only warn, since isStarted is already true, so just one schedule exists;
        // 900 ms of waiting allows at most four runs at 200 ms.
        recurrentTimer.start();
        recurrentTimer.start();
        recurrentTimer.start();
        recurrentTimer.start();

        ThreadUtils.sleepMillis(intervalMs / 2 + intervalMs * expectedTimesOfRun);
        recurrentTimer.stop();
        Assert.assertTrue(counter.get() <= expectedTimesOfRun, "method run called " + counter.get() + " times but should around " + expectedTimesOfRun);
        // Stopping a second time must not throw.
        recurrentTimer.stop();
    }

    @Test(timeOut = TESTS_TIMEOUT_MS, invocationCount = INVOCATION_COUNT)
    public void recurrentTimerCancelable() {
        AtomicInteger counter = new AtomicInteger(0);
        int intervalMs = DEFAULT_INTERVAL_MS;
        int expectedTimesOfRun = 2;
        RecurrentTimer recurrentTimer = createTestRecurrentTimer(counter, intervalMs);
        recurrentTimer.start();
        ThreadUtils.sleepMillis(intervalMs / 2 + intervalMs * expectedTimesOfRun);
        // After 500 ms, two runs have happened, at 200 and 400 ms. The extra 200 ms sleep after
        // cancel shows that no third run follows.
        recurrentTimer.cancel();
        ThreadUtils.sleepMillis(intervalMs);
        Assert.assertEquals(counter.get(), expectedTimesOfRun);
        recurrentTimer.stop();
    }

    @Test(timeOut = TESTS_TIMEOUT_MS, invocationCount = INVOCATION_COUNT)
    public void recurrentTimerDoesNotFailAfterTryStartAfterStopTest() {
        AtomicInteger counter = new AtomicInteger(0);
        int intervalMs = DEFAULT_INTERVAL_MS;
        int expectedTimesOfRun = 2;
        RecurrentTimer recurrentTimer = createTestRecurrentTimer(counter, intervalMs);
        recurrentTimer.start();
        ThreadUtils.sleepMillis(intervalMs / 2 + intervalMs * expectedTimesOfRun);
        recurrentTimer.stop();
        // The scheduler is already stopping, so this start is refused with a warning and the count
        // stays at 2.
        recurrentTimer.start();
        ThreadUtils.sleepMillis(intervalMs / 2 + intervalMs * expectedTimesOfRun);
        Assert.assertEquals(counter.get(), expectedTimesOfRun);
        recurrentTimer.stop();
    }

    @Test(timeOut = TESTS_TIMEOUT_MS, invocationCount = INVOCATION_COUNT)
    public void recurrentTimerReloadable() {
        AtomicInteger counter = new AtomicInteger(0);
        int firstIntervalMs = DEFAULT_INTERVAL_MS;
        int firstExpectedTimesOfRun = 3;
        int secondIntervalMs = DEFAULT_INTERVAL_MS * 2;
        int secondExpectedTimesOfRun = 2;

        RecurrentTimer recurrentTimer = createTestRecurrentTimer(counter, firstIntervalMs);
        recurrentTimer.start();
        ThreadUtils.sleepMillis(firstIntervalMs / 2 + firstIntervalMs * firstExpectedTimesOfRun);
        Assert.assertEquals(counter.get(), firstExpectedTimesOfRun);

        counter.set(0);
        // Three runs fit in 700 ms. After the count restarts from 0, reload cancels and
        // reschedules at 400 ms, and 1000 ms of waiting covers runs near 400 and 800 ms but not
        // 1200.
        recurrentTimer.updateIntervalMsAndReload(secondIntervalMs);

        ThreadUtils.sleepMillis(firstIntervalMs + secondIntervalMs * secondExpectedTimesOfRun);
        Assert.assertEquals(counter.get(), secondExpectedTimesOfRun);
        recurrentTimer.stop();
    }

}
