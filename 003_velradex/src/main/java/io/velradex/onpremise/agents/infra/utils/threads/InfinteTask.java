/*
 * Task whose run loop has no exit and prints after each one-second sleep; its name is fixed as
 * InfiniteTask.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

class InfinteTask implements TaskScheduler.Task {

    @Override
    public void run() {
        while (true) {
            ThreadUtils.sleepSecs(1);
            System.out.print("Working forever...");
        }
    }

    @Override
    public String getName() {
        return "InfiniteTask";
    }
}
