package io.velradex.onpremise.agents.testng.listeners;

/**
 * Result of a TestNG test as reported to the agent; the agent reads the constant's name.
 */
enum TestRunResult {
    PASSED,
    FAILED,
    SKIPPED
}
