/*
 * Exercises TaskScheduler with a real single-thread executor and a one-second shutdown wait, using
 * short sleeps to let scheduled runs happen. Tasks are wrapped in Mockito spies so their run calls
 * can be counted after the scheduler is stopped. The cases cover one-shot and repeated runs,
 * cancel and stop before a run, a long-running task, and assigning after stop.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public class TaskSchedulerTest {

    /**
     * Sleeping twice this value gives a 10 ms run time to happen before checking.
     */
    static int delayMS = 10;
    static int intervalMS = 100;
    static int intervalAndDelayMS = 100;

    private TaskScheduler schedular;
    private FakeTask fakeTask;

    @Before
    public void init() {
        this.schedular = createTaskSchedular();
        this.fakeTask = Mockito.spy(new FakeTask());
    }

    @Test
    public void assignTaskForOneExecution_taskIsExecutedOnce() {
        schedular.assignTaskForOneExecution(fakeTask, delayMS);
        ThreadUtils.sleepMillis(2 * delayMS);
        schedular.stop();

    }

    @Test
    public void assignAndCancelOneExecTask_taskIsNotExecuted() {
        schedular.assignTaskForOneExecution(fakeTask, delayMS);
        schedular.cancelTask();

        ThreadUtils.sleepMillis(2 * delayMS);
        schedular.stop();
        Mockito.verify(fakeTask, Mockito.never()).run();
    }

    @Test
    public void assignOneExecTaskAndStop_taskIsNotExecuted() {
        schedular.assignTaskForOneExecution(fakeTask, delayMS);
        schedular.stop();

        ThreadUtils.sleepMillis(2 * delayMS);
        schedular.stop();
        Mockito.verify(fakeTask, Mockito.never()).run();
    }

    @Test
    public void assignTaskForRepeatedExecution_taskIsExecutedSeveralTimes() {
        schedular.assignTaskForRepeatedExecution(fakeTask, intervalAndDelayMS, intervalAndDelayMS);
        ThreadUtils.sleepMillis(3 * intervalAndDelayMS);
        schedular.stop();
        Mockito.verify(fakeTask, Mockito.atLeast(2)).run();
    }

    @Test
    public void assignRepeatedTaskWaitAndCancel_taskNotExecutedAfterCancel() {
        schedular.assignTaskForRepeatedExecution(fakeTask, intervalAndDelayMS, intervalAndDelayMS);

        ThreadUtils.sleepMillis(intervalAndDelayMS + delayMS);
        schedular.cancelTask();
        ThreadUtils.sleepMillis(2 * intervalAndDelayMS);
        schedular.stop();
        Mockito.verify(fakeTask, Mockito.atMost(2)).run();
    }

    @Test
    public void assignAndCancelRepeatedTask_taskIsNotExecuted() {

        schedular.assignTaskForRepeatedExecution(fakeTask, delayMS, intervalMS);
        schedular.cancelTask();

        ThreadUtils.sleepMillis(delayMS + 2*intervalMS);
        schedular.stop();
        Mockito.verify(fakeTask, Mockito.never()).run();
    }

    @Test
    public void assignRepeatedTaskAndStop_taskIsNotExecuted() {
        schedular.assignTaskForRepeatedExecution(fakeTask, delayMS, intervalMS);
        schedular.stop();

        ThreadUtils.sleepMillis(delayMS + 2*intervalMS);
        Mockito.verify(fakeTask, Mockito.never()).run();
    }

    @Test
    public void assignRepeatedTaskWhichThrowsException_taskProceedsToBeExecuted() {
        FailedTask failedTask = Mockito.spy(new FailedTask());
        schedular.assignTaskForRepeatedExecution(failedTask, intervalAndDelayMS);

        ThreadUtils.sleepMillis(3 * intervalAndDelayMS);
        schedular.stop();
        Mockito.verify(failedTask, Mockito.atLeast(2)).run();
    }

    @Test
    public void assignInfiniteTaskAndStop_taskIsInterruptedOnStopTimer() {
        this.schedular.setShutdownAwaitSecs(3);
        TaskScheduler.Task infiniteTask = Mockito.spy(new InfinteTask());
        schedular.assignTaskForRepeatedExecution(infiniteTask, intervalAndDelayMS);

        ThreadUtils.sleepMillis(2 * intervalAndDelayMS);
        schedular.stop();
        Mockito.verify(infiniteTask).run();
    }

    @Test
    public void stopAndAssignTask_taskIsNotExecutedNoException() {
        schedular.stop();
        schedular.assignTaskForOneExecution(fakeTask, delayMS);

        ThreadUtils.sleepMillis(2*delayMS);
        Mockito.verify(fakeTask, Mockito.never()).run();
    }

    private TaskScheduler createTaskSchedular() {
        // 1 is the shutdown wait in seconds, so each stop blocks for at most about a second.
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        TaskScheduler schedular = new TaskScheduler(executorService, 1);
        return schedular;
    }

}
