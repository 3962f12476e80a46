/*
 * Names three modes: test runner only, coverage only, or both.
 */
package io.velradex.onpremise.agents.testlistener.core;

public enum TestListenerMode {
    TEST_RUNNER_ONLY,
    TEST_COVERAGE_ONLY,
    TEST_RUNNER_AND_COVERAGE
}
