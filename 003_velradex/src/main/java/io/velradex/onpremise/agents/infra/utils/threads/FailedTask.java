/*
 * Task whose every run throws a RuntimeException; it reports the fixed name "failed task".
 */
package io.velradex.onpremise.agents.infra.utils.threads;

class FailedTask implements TaskScheduler.Task {

    @Override
    public void run() {
        throw new RuntimeException("Fake a task which always fails");
    }

    @Override
    public String getName()  {
        return "failed task";
    }
}
