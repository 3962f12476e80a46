package io.velradex.onpremise.agents.tia.core.exclusions;

/**
 * One strategy per configuration; the factory picks which implementation to use.
 */
public interface TestExclusionsProvider {
    TestExclusions provideTestExclusions();
}
