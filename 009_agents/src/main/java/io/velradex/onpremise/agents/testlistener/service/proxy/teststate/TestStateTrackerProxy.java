/*
 * Asks the server for the current status of one test. The constructor passes the token, server and
 * proxy from the configuration to the inherited handler, and start sets the token on that
 * handler's HTTP client, so start is expected to run before requests are sent. Each request builds
 * a URL from the server address and the execution id, sends a GET, logs the first status in the
 * reply and returns the parsed response, or null when the request does not succeed.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.teststate;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttp404NotFoundException;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxyHandler;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.utils.TestExecutionData;

import java.util.List;

public class TestStateTrackerProxy extends ExecutionStateProxyHandler {

    private static Logger LOG = LogFactory.getLogger(TestStateTrackerProxy.class);

    private ConfigurationData configurationData;
    private ErrorsManager errorsManager;

    public TestStateTrackerProxy(ConfigurationData configurationData, ErrorsManager errorsManager) {
        super(configurationData.getToken(), configurationData.getServer(), configurationData.getProxy());
        this.configurationData = configurationData;
        this.errorsManager = errorsManager;
    }

    public void start() {
        getHttpClient().setToken(configurationData.getToken());
    }

    /**
     * Failures come back as null rather than as exceptions, and any failure other than a 404 is
     * also stored in the errors manager as the last error. Example: with server S and execution id
     * run42, the GET goes to S/v2/test/status/run42 with testName in the query.
     */
    public TestsStatusesResponse sendGetTestStatusRequest(TestExecutionData testExecutionData) {
        LOG.info("[TO TSS] - sendGetTestStatusRequest. TestName: '{}', ExecutionId: '{}'", testExecutionData.getTestName(),
                testExecutionData.getExecutionId());

        // The execution id is appended as is; the test name is URL encoded before it is placed in
        // the query string.
        String url = new UrlBuilder().withHost(buildTestStatusUrl() + testExecutionData.getExecutionId())
                .withQueryParam("testName", testExecutionData.getTestName()).build();

        try {
            SLHttpResult<TestsStatusesResponse> testsStatusesResponse = getHttpClient().sendGetRequest(new SLHttpRequest<>(getTag(), url, TestsStatusesResponse.class));

            LOG.info("[FROM TSS] - received test status: '{}'.", tryParseTestStatus(testsStatusesResponse.getResponseObject()));
            return testsStatusesResponse.getResponseObject();
        }
        catch (SLHttp404NotFoundException e) {
            LOG.info("[FROM TSS] - Couldn't find test status for '{}'", url);
        }
        catch (Exception e) {
            LOG.error("[TO TSS] - Error while trying to send request. Error:", e);
            errorsManager.setLastErrorAsString(e);
        }

        return null;
    }

    private String buildTestStatusUrl() {
        return getServer() + "/v2/test/status/";
    }
    
    /**
     * Only the first entry's status is read, and only for the log line; a null or empty list gives
     * null.
     */
    private String tryParseTestStatus(TestsStatusesResponse testsStatusesResponse) {
        List<TestStatus> tests = testsStatusesResponse.getTests();
        
        if (tests != null && tests.size() > 0) {
            return tests.get(0).getStatus();
        }
        
        return null;
    }

    @Override
    public String getTag() {
        return "TST";
    }

}
