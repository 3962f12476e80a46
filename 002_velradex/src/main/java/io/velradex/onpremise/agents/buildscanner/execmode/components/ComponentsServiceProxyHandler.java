/*
 * Sends component updates and deletions for one build session to the server over HTTP. Both public
 * methods go through sendComponentRequest, which builds the session's components URL and runs a
 * SendMethod that issues a PUT for updates or a DELETE for deletions, with the request as body. A
 * non-OK status, or the result carried by an SLHttpException, is logged to the console and turned
 * into false.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.components;

import io.velradex.onpremise.agents.infra.http.api.SLHttpClientFactory;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class ComponentsServiceProxyHandler extends SLServiceProxy implements ComponentsServiceProxy {

    public static final String INTEGRATION_BUILDS = "integration-builds";
    public static final String COMPONENTS = "components";

    private static final String DATA_REJECTED_FMT = "Component data was rejected by server with code:%s, response:%s";

    public ComponentsServiceProxyHandler(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
        // Replaces the client set up by the parent with an Apache-based one built from the token
        // and the proxy info parsed by the superclass.
        setHttpClient(SLHttpClientFactory.getSLApacheHttpClient(token, getProxyInfo()));
    }

    @Override
    public boolean updateComponents(String bsId, ComponentsRequest request) {
        return sendComponentRequest(bsId, request, new SendMethod() {
            @Override
            public SLHttpResult<Void> run(String url, ComponentsRequest request) {
                return getHttpClient().sendPutRequest(createSLHttpRequest(url,request));
            }
        });
    }

    @Override
    public boolean deleteComponents(String bsId, ComponentsRequest request) {
        return sendComponentRequest(bsId, request, new SendMethod() {
            @Override
            public SLHttpResult<Void> run(String url, ComponentsRequest request) {
                return getHttpClient().sendDeleteRequest(createSLHttpRequest(url,request));
            }
        });
    }

    protected boolean sendComponentRequest(String bsId, ComponentsRequest request, SendMethod sendMethod) {
        SLHttpResult<?> slResult;
        try {
            String url = buildUrl(bsId);
            slResult = sendMethod.run(url,request);

           if (slResult.isStatusCodeOk()) {
                return true;
           }

        } catch (HttpExceptions.SLHttpException e) {
            // Only SLHttpException is caught here; the result it carries is reported the same way
            // as a non-OK response, and other exceptions propagate to the caller.
            slResult = e.getResult();
        }

        return handleErrorResult(slResult);
    }


    protected boolean handleErrorResult(SLHttpResult<?> slResult) {
        logConsoleError(String.format(DATA_REJECTED_FMT,slResult.getStatusCode(),slResult.getStatusMessage()));
        return false;
    }

    private String buildUrl(String bsId) {
        // For example, a build session id of abc gives the path
        // v1/agents/integration-builds/abc/components under the server host.
        return new UrlBuilder().withHost(getServer()).withPath("v1", "agents", INTEGRATION_BUILDS, bsId, COMPONENTS).build();
    }

    private SLHttpRequest<Void> createSLHttpRequest(String url, ComponentsRequest request)  {
        return new SLHttpRequest<>(getTag(),url,request, Void.class);
    }

    @Override
    public String getTag() {
        // Tag passed into every request this proxy builds.
        return "CMPS";
    }

    interface SendMethod {
        SLHttpResult<Void> run(String url, ComponentsRequest request);
    }

}
