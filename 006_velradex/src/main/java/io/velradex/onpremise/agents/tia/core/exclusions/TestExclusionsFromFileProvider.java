package io.velradex.onpremise.agents.tia.core.exclusions;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.tia.core.ExcludedTestsDisctionary;
import io.velradex.onpremise.agents.tia.core.ExcludedTestsFileReader;
import io.velradex.onpremise.agents.tia.core.TestSelectionStatus;

/**
 * Reads excluded tests from a local file instead of asking the server.
 */
public class TestExclusionsFromFileProvider implements TestExclusionsProvider {

    private static Logger LOG = LogFactory.getLogger(TestExclusionsFromFileProvider.class);

    private final String inputFile;

    public TestExclusionsFromFileProvider(String inputFile) {
        this.inputFile = inputFile;
    }

    @Override
    public TestExclusions provideTestExclusions() {
        ExcludedTestsDisctionary excludedTests = new ExcludedTestsDisctionary();
        // The reader fills the dictionary passed in; an empty or unreadable file leaves it empty.
        ExcludedTestsFileReader.readTests(inputFile, excludedTests);
        if (!excludedTests.getClassMethodsMap().isEmpty()) {
            LOG.debug("Excluded tests were initialized from file");
        }
        // Status is recommendedTests whether or not the file yielded any tests.
        return new TestExclusions(TestSelectionStatus.recommendedTests, excludedTests);
    }
}
