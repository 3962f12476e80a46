/*
 * Looks up a Class by name; JUnit3WeavingHelper uses it to obtain junit.framework.TestCase.
 */
package io.velradex.onpremise.agents.integrations.infra;

public interface ClassProvider {

    Class<?> getClass(String className);

}
