/*
 * The three JUnit5 callbacks that get woven; each constant's name is also the helper method
 * invoked.
 */
package io.velradex.onpremise.agents.integrations.junit5;

public enum JUnit5FunctionName {
    executionStarted, executionSkipped, executionFinished;
}
