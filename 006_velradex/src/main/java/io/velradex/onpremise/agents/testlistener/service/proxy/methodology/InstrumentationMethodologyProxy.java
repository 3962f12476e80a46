/*
 * Fetches the instrumentation methodology of one build session from the server. The single public
 * call checks the session id, builds the URL, and sends a GET through the inherited client's retry
 * wrapper; the anonymous callback supplies both the send step and which status codes count as
 * recoverable, and the result is returned unchanged.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.methodology;

import io.velradex.onpremise.agents.commons.utils.Preconditions;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class InstrumentationMethodologyProxy extends SLServiceProxy {

    private static final String BUILDS = "builds";
    private static final String INSTRUMENTATION_METHODOLOGY = "instrumentation-methodology";


    public InstrumentationMethodologyProxy(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
    }

    public SLHttpResult<InstrumentationMethodologyResponse> getInstrumentationMethodology(String buildSessionId) {
        Preconditions.checkHasText(buildSessionId, "buildSessionId cannot be empty");

        // For a session id of "abc" the path becomes
        // v5/agents/builds/abc/instrumentation-methodology under the server host.
        String url = new UrlBuilder()
                .withHost(getServer())
                .withPath("v5", "agents", BUILDS, buildSessionId, INSTRUMENTATION_METHODOLOGY)
                .build();

        // The third argument is null because a GET carries no body; the response is mapped to
        // InstrumentationMethodologyResponse.
        SLHttpRequest<InstrumentationMethodologyResponse> request = new SLHttpRequest<>(getTag(), url,  null, InstrumentationMethodologyResponse.class);

        // A 404 is not retried; other errors follow the default retry policy
        SLHttpResult<InstrumentationMethodologyResponse> slHttpResult = getHttpClient().sendRequestRetry(request, new SLHttpClient.RequestRetry<InstrumentationMethodologyResponse>(){
            @Override
            public SLHttpResult<InstrumentationMethodologyResponse> execute(SLHttpRequest<InstrumentationMethodologyResponse> slHttpRequest) {
                return getHttpClient().sendGetRequest(slHttpRequest);
            }

            @Override
            public boolean isRecoverableError(int httpCode) {
                if(404 == httpCode){
                    return false;
                }
                // Every code other than 404 keeps the default classification from RequestRetry.
                return super.isRecoverableError(httpCode);
            }
        });

        return slHttpResult;
    }


    @Override
    public String getTag() {
        return "IM";
    }
}
