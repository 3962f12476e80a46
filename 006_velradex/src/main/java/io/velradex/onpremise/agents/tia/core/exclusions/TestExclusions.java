package io.velradex.onpremise.agents.tia.core.exclusions;

import lombok.Value;
import io.velradex.onpremise.agents.tia.core.ExcludedTestsDisctionary;
import io.velradex.onpremise.agents.tia.core.TestSelectionStatus;

/**
 * Immutable pair of the selection status and the tests to exclude; every provider returns one,
 * even on error.
 */
@Value
public class TestExclusions {

    TestSelectionStatus testSelectionStatus;
    ExcludedTestsDisctionary excludedTests;

}
