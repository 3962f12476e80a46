package io.velradex.onpremise.agents.tia.core.exclusions;

import io.velradex.onpremise.agents.tia.core.ExcludedTestsDisctionary;
import io.velradex.onpremise.agents.tia.core.TestSelectionStatus;

public class NoOpTestExclusionsProvider implements TestExclusionsProvider {

    @Override
    public TestExclusions provideTestExclusions(){
        // Returns a fresh, empty dictionary on every call, so callers see no excluded tests and a
        // status of disabled by configuration.
        return new TestExclusions(TestSelectionStatus.disabledByConfiguration, new ExcludedTestsDisctionary());
    }
}
