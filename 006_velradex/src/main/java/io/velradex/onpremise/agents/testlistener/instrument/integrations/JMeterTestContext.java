package io.velradex.onpremise.agents.testlistener.instrument.integrations;

/**
 * A running JMeter test (a thread group): its name, the execution it reports to, when it started
 * and ended, and whether any of its samples failed.
 */
class JMeterTestContext {
    final String name;
    final String executionId;
    final long startTime;
    long endTime;
    /**
     * Stays false until a failing sample is recorded.
     */
    boolean hadFailingSamples;

    JMeterTestContext(String name, String executionId) {
        this.name = name;
        this.executionId = executionId;
        // Taken when the context is created. endTime stays 0 until it is set.
        this.startTime = System.currentTimeMillis();
    }
}
