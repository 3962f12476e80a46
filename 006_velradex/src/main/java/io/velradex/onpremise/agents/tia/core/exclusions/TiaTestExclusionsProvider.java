package io.velradex.onpremise.agents.tia.core.exclusions;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;
import io.velradex.onpremise.agents.infra.utils.threads.ThreadUtils;
import io.velradex.onpremise.agents.testsmngservice.proxy.GetExcludedTestsRequest;
import io.velradex.onpremise.agents.testsmngservice.proxy.GetTestsRecommendationsResult;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsMngmtServiceHandler;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsRecommendationsResponse;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agents.tia.core.ExcludedTestsDisctionary;
import io.velradex.onpremise.agents.tia.core.TestSelectionStatus;

public class TiaTestExclusionsProvider implements TestExclusionsProvider {

    private static Logger LOG = LogFactory.getLogger(TiaTestExclusionsProvider.class);

    private final TestsMngmtServiceHandler testsMngmtServiceHandler;
    private final TIAConfiguration configuration;

    public TiaTestExclusionsProvider(TestsMngmtServiceHandler testsMngmtServiceHandler,
                                     TIAConfiguration configuration) {
        this.testsMngmtServiceHandler = testsMngmtServiceHandler;
        this.configuration = configuration;
    }

    /**
     * A failed request or a missing response body gives status error with an empty dictionary, so
     * no tests are excluded.
     */
    @Override
    public TestExclusions provideTestExclusions() {
        ExcludedTestsDisctionary excludedTests = new ExcludedTestsDisctionary();
        GetTestsRecommendationsResult result = pollServer();
        if (result == null || !result.isStatusCodeOk() || result.getResponseObject() == null) {
            return new TestExclusions(TestSelectionStatus.error, excludedTests);
        }
        logSendResultsAndRecommendedTestsResultNotification(result.getResponseObject());
        // Tests are only excluded when selection is enabled and recommendations are ready;
        // otherwise the dictionary stays empty but the status still says why.
        if (result.isTestSelectionEnabled() &&
                TestsRecommendationsResponse.RecommendationSetStatus.ready == result.getRecommendationStatus()) {
            fillTestsDictionary(excludedTests, result);
        }
        return new TestExclusions(resolveTestSelectionStatus(result), excludedTests);
    }

    protected void fillTestsDictionary(ExcludedTestsDisctionary excludedTests, GetTestsRecommendationsResult result) {
        // Guards direct calls from subclasses; provideTestExclusions already returns early on a
        // null response.
        if (result.getResponseObject() == null) {
            return;
        }
        TestsRecommendationsResponse responseData = result.getResponseObject();
        for (TestsRecommendationsResponse.BaseTestInfo testInfo : responseData.getExcludedTests()) {
            excludedTests.addTest(testInfo.getName(), testInfo.getTestFramework());
        }
    }

    /**
     * Returns the last response; can return null when the polling timeout is zero or negative,
     * since the loop body never runs.
     */
    protected GetTestsRecommendationsResult pollServer() {
        GetExcludedTestsRequest request = new GetExcludedTestsRequest(configuration.getBuildSessionId(), configuration.getTestStage(), configuration.getTestGroupId(), configuration.resolveModule());
        // With polling disabled the server is asked exactly once, whatever the status.
        if (configuration.getTiaSettings().isPollingDisabled())
            return testsMngmtServiceHandler.getExcludedTests(request);

        int pollingTimeout = configuration.getTiaSettings().getPollingTimeoutSec();
        int pollingInterval = configuration.getTiaSettings().getPollingIntervalSec();
        int waitTotal = 0;
        GetTestsRecommendationsResult result = null;

        // Stops when the total wait reaches the timeout or the server says wontBeReady. Example:
        // timeout 60 and interval 10 gives at most 6 requests and 60 sec of waiting.
        while (waitTotal < pollingTimeout && statusCanBeReady(result)) {
            result = testsMngmtServiceHandler.getExcludedTests(request);
            if (!result.isStatusCodeOk()) {
                return result;
            }

            // Only notReady with selection enabled keeps polling; any other status, or selection
            // disabled, returns right away.
            if (TestsRecommendationsResponse.RecommendationSetStatus.notReady != result.getRecommendationStatus()
                || !result.isTestSelectionEnabled()) {
                return result;
            }

            LOG.info("Wait {} sec for test recommendations be ready ...", pollingInterval);
            ThreadUtils.sleepSecs(pollingInterval);
            // Wait is counted in whole intervals, not measured time, so request duration is not
            // included.
            waitTotal += pollingInterval;
        }
        // Only wontBeReady reaches here as a server stop; any other exit from the loop is treated
        // as a timeout.
        if (result != null  && result.getRecommendationStatus() == TestsRecommendationsResponse.RecommendationSetStatus.wontBeReady) {
            LOG.info("Back-end sent status {}, stopped polling after total wait period={} sec",
                    TestsRecommendationsResponse.RecommendationSetStatus.wontBeReady, waitTotal);
        } else {
            LOG.info("Wait period expired - total wait period={} sec", waitTotal);
        }
        return result;
    }

    private TestSelectionStatus resolveTestSelectionStatus(GetTestsRecommendationsResult result) {
        if (!result.isTestSelectionEnabled())
            return TestSelectionStatus.disabled;

        // notReady and any other status map to a client-side timeout; wontBeReady means the server
        // gave up.
        switch (result.getRecommendationStatus()) {
            case ready:
                return TestSelectionStatus.recommendedTests;
            case wontBeReady:
                return TestSelectionStatus.recommendationsTimeoutOnServer;
            default:
                return TestSelectionStatus.recommendationsTimeout;
        }
    }

    private boolean statusCanBeReady(GetTestsRecommendationsResult result) {
        return result == null || result.getRecommendationStatus() != TestsRecommendationsResponse.RecommendationSetStatus.wontBeReady;
    }

    protected void logSendResultsAndRecommendedTestsResultNotification(TestsRecommendationsResponse data) {
        // The excluded-test count is logged as null when the response has no list.
        String infoMsg = String.format("test recommendations: %n" +
                        "testSelectionEnabled=%s,%n" +
                        "status=%s,%n" +
                        "excludedTests size=%s(names in debug)",
                data.isTestSelectionEnabled(), data.getRecommendationSetStatus(),
                data.getExcludedTests() != null ? data.getExcludedTests().size() : null);

        String debugMsg = String.format("%n" + "excludedTests:%s",
                LogLevelToStringFormatter.toString(Level.DEBUG, data.getExcludedTests(),
                        configuration.getTiaSettings().getExcludedTestsLogsMax()));

        LOG.info(infoMsg);
        LOG.debug(debugMsg);
        // Sends the info and debug parts together as one lifecycle message, whatever the log
        // level.
        AgentLifeCycle.notifyInfoMsg(infoMsg + debugMsg);
    }
}
