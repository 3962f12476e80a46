/*
 * Reads one lab by sending a GET built from the server and the sl.labId property, then takes the
 * data out of the answer. Request building, sending and extraction are chained through Try, so an
 * exception in any of them yields a failed Try.
 */
package io.velradex.onpremise.agents.ftv.proxies;

import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.model.LabData;
import io.velradex.onpremise.agents.ftv.proxies.model.LabDataResponse;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

/**
 * Reads the lab named by sl.labId from the server.
 */
public class LabsServiceProxy extends FtvServiceProxy {

    public LabsServiceProxy(AgentEnvironment agentEnv) {
        super(agentEnv);
    }

    @Override
    public String getTag() {
        // The class's full name becomes the tag of every request this proxy builds.
        return getClass().getName();
    }

    /**
     * An error answer or an answer without data gives a failed Try.
     */
    public Try<LabData> getLabData() {
        // A failed step stops the chain: later maps pass the first failure on unchanged.
        return Try.of(this::prepareRequest)
                .map(request -> getHttpClient().sendGetRetry(request))
                .map(this::extractResultData);
    }

    SLHttpRequest<LabDataResponse> prepareRequest() {
        // With lab id "lab7" the path segments are v3, agents, labs and lab7.
        String url = new UrlBuilder()
                .withHost(getServer())
                .withPath("v3", "agents", "labs", agentEnv.getProperty("sl.labId"))
                .build();
        return new SLHttpRequest<>(getTag(), url, LabDataResponse.class);
    }

    LabData extractResultData(SLHttpResult<LabDataResponse> response) {
        // The checks run outer to inner, so getData is only called on a non-null object. The
        // exception thrown here is caught by map and returned as a failure.
        if (response == null || response.getResponseObject() == null || response.getResponseObject().getData() == null) {
            throw new IllegalStateException("failed to fetch lab data - " + response);
        }
        return response.getResponseObject().getData();
    }
}
