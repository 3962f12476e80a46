/*
 * Names the one instrumentation case: weaving a listener constructor.
 */
package io.velradex.onpremise.agents.integrations.testng;

public enum TestNGCase  {
    ctor
}
