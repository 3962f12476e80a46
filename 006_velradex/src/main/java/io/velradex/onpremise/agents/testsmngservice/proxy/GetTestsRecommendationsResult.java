/*
 * Wraps the HTTP result of an exclusions query, typed to the recommendations response. It has
 * constructors for status-only, data and error outcomes, plus shortcuts into the response body
 * that tolerate a missing body.
 */
package io.velradex.onpremise.agents.testsmngservice.proxy;

import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = true)
public class GetTestsRecommendationsResult extends SLHttpResult<TestsRecommendationsResponse>
{
    public GetTestsRecommendationsResult(int statusCode)
    {
        setStatusCode(statusCode);
    }

    public GetTestsRecommendationsResult(int statusCode, TestsRecommendationsResponse responseData)
    {
        this(statusCode);
        setResponseObject(responseData);
    }

    public GetTestsRecommendationsResult(int statusCode, String errorMessage)
    {
        this(statusCode);
        setStatusMessage(errorMessage);
    }

    /**
     * Returns null when no response object was set, as with an OK reply that had no body or a
     * failed request.
     */
    public TestsRecommendationsResponse.RecommendationSetStatus getRecommendationStatus()
    {
        if (getResponseObject() != null)
        {
            return getResponseObject().getRecommendationSetStatus();
        }
        return null;
    }

    /**
     * Reports false instead of failing when no response object was set, so a missing body reads as
     * selection disabled.
     */
    public boolean isTestSelectionEnabled()
    {
        if (getResponseObject() != null)
        {
            return getResponseObject().isTestSelectionEnabled();
        }
        return false;
    }
}
