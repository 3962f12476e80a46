/*
 * Collects test events per TestExecutionInfo and sends each group through the test event service
 * on a 5-second repeating timer. addTestEvent files the event under its execution key and starts
 * the timer if no task is assigned. Each run copies and clears the map, then makes one proxy call
 * per key. stop flushes on the calling thread before stopping the scheduler, and the map is
 * guarded by the instance lock.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agentevents.events.testevents.TestEvent;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import io.velradex.dependencies.org.slf4j.Logger;

public class TestEventsDispatcher implements TaskScheduler.Task {
    private static final Logger LOG = LogFactory.getLogger(TestEventsDispatcher.class);
    private static final String TEST_EVENTS = "test-events";
    /**
     * 5 * 1000 = 5,000 ms delay and repeat period.
     */
    static final int TEST_EVENTS_INTERVAL_MSECS = 5 * 1000;
    /**
     * Grouping relies on TestExecutionInfo equality; events for equal keys end up in one list and
     * one send.
     */
    private Map<TestExecutionInfo, List<BaseEvent>> testEventsBuffer;
    private final TestEventServiceHandler testEventServiceProxy;
    private final TaskScheduler taskScheduler;
    private int timerInterval = TEST_EVENTS_INTERVAL_MSECS;
    private AtomicBoolean isShuttingDown = new AtomicBoolean(false);

    public TestEventsDispatcher(TaskScheduler taskScheduler, TestEventServiceHandler testEventServiceProxy) {
        testEventsBuffer = new HashMap<>();
        this.taskScheduler = taskScheduler;
        this.testEventServiceProxy = testEventServiceProxy;
    }

    public TestEventsDispatcher(TestEventServiceHandler testEventServiceProxy) {
        this(new TaskScheduler(TEST_EVENTS), testEventServiceProxy);
    }

    public void stop() {
        // Flushes first, so buffered events are sent on the caller's thread before the scheduler
        // stops; later events are only buffered.
        sendImmedaitely(true);
        taskScheduler.stop();
        isShuttingDown.set(true);
    }

    public synchronized void addTestEvent(TestEvent testEvent, TestExecutionInfo testExecutionInfo) {
        // The lambda argument is the key; a new list is created on the first event for that
        // execution.
        testEventsBuffer.computeIfAbsent(testExecutionInfo, events -> new ArrayList<>())
                .add(testEvent);
        if (!isShuttingDown.get() && !taskScheduler.hasTaskAssigned()) {
            scheduleSend(timerInterval, timerInterval);
            LOG.info("Timer scheduled ");
        }
    }

    @Override
    public String getName() {
        return TEST_EVENTS;
    }

    @Override
    public void run() {
        sendTestEvents();
    }

    /**
     * Not synchronized itself; only the send in sendTestEvents takes the lock.
     */
    public void sendImmedaitely(boolean shutdown) {
        taskScheduler.cancelTask();
        if (shutdown) {
            sendTestEvents();
        } else {
            scheduleSend(0, timerInterval);
        }
    }

    protected synchronized void sendTestEvents() {
        // Shallow copy: the lists move to the copy, and clearing the map means later events start
        // new lists.
        Map<TestExecutionInfo, List<BaseEvent>> eventsToSend = new HashMap<>(testEventsBuffer);
        testEventsBuffer.clear();
        if (!eventsToSend.isEmpty()) {
            // One call per execution key, in HashMap order, so groups have no fixed send order.
            eventsToSend.forEach((testExecutionInfo, testEventsToSend) ->
                    testEventServiceProxy.sendTestEvents(testExecutionInfo, testEventsToSend));
        }
    }

    protected void scheduleSend(int delayMS, int interval) {
        taskScheduler.assignTaskForRepeatedExecution(this,
                delayMS,
                interval);
    }
}
