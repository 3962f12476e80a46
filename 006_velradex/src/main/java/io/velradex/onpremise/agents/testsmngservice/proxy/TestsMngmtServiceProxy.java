/*
 * Declares the single call for fetching excluded tests, which TestsMngmtServiceHandler implements.
 */
package io.velradex.onpremise.agents.testsmngservice.proxy;

public interface TestsMngmtServiceProxy
{
    public GetTestsRecommendationsResult getExcludedTests(GetExcludedTestsRequest request);
}
