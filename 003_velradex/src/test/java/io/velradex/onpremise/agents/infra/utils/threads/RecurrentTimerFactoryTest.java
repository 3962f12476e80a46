/*
 * Checks that timers built by RecurrentTimerFactory, from a name or from a class, run the given
 * Runnable on the requested interval.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import java.util.concurrent.atomic.AtomicInteger;

import org.testng.Assert;
import org.testng.annotations.Test;

public class RecurrentTimerFactoryTest {

    @Test
    public void createRecurrentTimerByNameTest() {
        AtomicInteger counter = new AtomicInteger();
        int intervalMs = 100;
        RecurrentTimer recurrentTimer = RecurrentTimerFactory.createRecurrentTimer("test", intervalMs, new Runnable() {
            @Override
            public void run() {
                counter.incrementAndGet();
            }
        });

        recurrentTimer.start();
        // Waiting 250 ms at a 100 ms interval leaves room for runs near 100 and 200 ms but stops
        // before 300, so exactly two are expected. A run right at start would make it three.
        ThreadUtils.sleepMillis(intervalMs * 2 + intervalMs / 2);
        recurrentTimer.stop();
        Assert.assertEquals(counter.get(), 2);
    }

    @Test
    public void createRecurrentTimerByClassTest() {
        AtomicInteger counter = new AtomicInteger();
        int intervalMs = 100;
        RecurrentTimer recurrentTimer = RecurrentTimerFactory.createRecurrentTimer(this.getClass(), intervalMs, new Runnable() {
            @Override
            public void run() {
                counter.incrementAndGet();
            }
        });

        recurrentTimer.start();
        ThreadUtils.sleepMillis(intervalMs * 2 + intervalMs / 2);
        recurrentTimer.stop();
        Assert.assertEquals(counter.get(), 2);
    }
}
