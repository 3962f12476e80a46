/*
 * Task that only counts its invocations in runCtr, which same-package code can read.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

class FakeTask implements TaskScheduler.Task {
    int runCtr = 0;

    @Override
    public void run() {
        ++runCtr;
    }

    @Override
    public String getName()  {
        return "fake task";
    }
}
