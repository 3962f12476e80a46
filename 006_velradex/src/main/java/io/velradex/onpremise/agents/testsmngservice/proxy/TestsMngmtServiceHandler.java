/*
 * Fetches test exclusions from the test management service over HTTP and turns each outcome into a
 * GetTestsRecommendationsResult instead of throwing. getExcludedTests builds the URL through the
 * nested route helper and sends a GET with the client inherited from SLServiceProxy. It then hands
 * the raw result to createGetTestsRecommendationsResult, which separates success from error. Both
 * the exception path and the non-OK status path log or report to AgentLifeCycle before returning a
 * result.
 */
package io.velradex.onpremise.agents.testsmngservice.proxy;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class TestsMngmtServiceHandler extends SLServiceProxy implements TestsMngmtServiceProxy
{
    /**
     * Prefix for logged and reported errors; it is also the status message of the -1 result.
     */
    private static final String GET_ERROR = "Get tests-recommendations error:";
    private static final Logger LOG = LogFactory.getLogger(TestsMngmtServiceHandler.class);

    public TestsMngmtServiceHandler(String token, String server, String proxy)
    {
        super(token, server, proxy);
    }

    @Override
    public GetTestsRecommendationsResult getExcludedTests(GetExcludedTestsRequest request)
    {
        LOG.debug("getting excluded tests, request:{}", request);

        try
        {
            // The response class argument tells the client which type to read the body into, and
            // getTag labels the request.
            SLHttpResult<TestsRecommendationsResponse> slResult = getHttpClient()
                    .<TestsRecommendationsResponse>sendGetRequest(
                            new SLHttpRequest<TestsRecommendationsResponse>(getTag(), TestMngmtServiceRoutes.resolveExcludedTestsUrl(getServer(), request), TestsRecommendationsResponse.class)
                    );

            return createGetTestsRecommendationsResult(slResult);
        }
        catch (Exception e)
        {
            LOG.error(GET_ERROR, e);
            AgentLifeCycle.notifyException(TestsMngmtServiceHandler.class, GET_ERROR, e);
            return new GetTestsRecommendationsResult(-1, GET_ERROR);
        }
    }

    private GetTestsRecommendationsResult createGetTestsRecommendationsResult(SLHttpResult<TestsRecommendationsResponse> slResult)
    {
        // An OK status with no body still counts as success, and the result's response object
        // stays unset.
        if (slResult.isStatusCodeOk())
        {
            TestsRecommendationsResponse data = slResult.getResponseObject();

            if (data != null)
            {
                return new GetTestsRecommendationsResult(slResult.getStatusCode(), data);
            }
            return new GetTestsRecommendationsResult(slResult.getStatusCode());
        }

        // The lifecycle report uses the prefixed text, but the returned result carries only the
        // raw status message.
        String errorMsg = GET_ERROR + slResult.getStatusMessage();
        AgentLifeCycle.notifyErrorMsg(errorMsg);
        return new GetTestsRecommendationsResult(slResult.getStatusCode(), slResult.getStatusMessage());
    }

    @Override
    public String getTag()
    {
        return "TMS" ;
    }

    public static class TestMngmtServiceRoutes
    {
        public static final String V2 = "v2";
        public static final String V3 = "v3";
        public static final String V4 = "v4";

        public static final String TEST_EXCLUSIONS = "test-exclusions";

        /**
         * Chooses v4 when a test group id is present, else v3. For example, bsid b1, stage unit,
         * group g1 and no module give the path segments v4, test-exclusions, b1, unit, g1.
         */
        public static String resolveExcludedTestsUrl(String server, GetExcludedTestsRequest request)
        {
            LOG.debug("resolveExcludedTestsUrl: server:{}, request:{}", server, request);
            // An empty group id counts as absent, the same as null.
            String apiVersion = StringUtils.isNullOrEmpty(request.getTestGroupId()) ? V3 : V4;

            String[] path = V3.equals(apiVersion) ? getExcludedTestsPathV3(request) : getExcludedTestsPathV4(request);

            return new UrlBuilder().withHost(server).withPath(path).build();
        }

        private static String[] getExcludedTestsPathV3(GetExcludedTestsRequest request)
        {
            // The module is appended as a last segment only when it is not null; an empty string
            // is still appended.
            return request.getModule() == null ?
                    new String[]{V3, TEST_EXCLUSIONS, request.getBsid(), request.getTestStage()} :
                    new String[]{V3, TEST_EXCLUSIONS, request.getBsid(), request.getTestStage(), request.getModule()};
        }

        private static String[] getExcludedTestsPathV4(GetExcludedTestsRequest request)
        {
            // Same as v3 but with the test group id inserted after the stage.
            return request.getModule() == null ?
                    new String[]{V4, TEST_EXCLUSIONS, request.getBsid(), request.getTestStage(), request.getTestGroupId()} :
                    new String[]{V4, TEST_EXCLUSIONS, request.getBsid(), request.getTestStage(), request.getTestGroupId(), request.getModule()};
        }
    }
}
