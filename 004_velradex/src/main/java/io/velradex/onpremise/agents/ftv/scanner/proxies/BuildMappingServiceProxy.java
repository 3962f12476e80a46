/*
 * Asks the server for the submitted status of one build session and returns its data, or an empty
 * Optional when any step of the request or response fails. getBuildScanStatus builds the URL from
 * the inherited server address and passes it to doGet, which sends a retrying GET through the
 * inherited HTTP client, tagged with the value from getTag.
 */
package io.velradex.onpremise.agents.ftv.scanner.proxies;

import io.velradex.onpremise.agents.ftv.model.BuildStatusData;
import io.velradex.onpremise.agents.ftv.scanner.proxies.model.BuildStatusResponse;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

import java.util.Optional;

public class BuildMappingServiceProxy extends SLServiceProxy {

    BuildMappingServiceProxy(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
    }

    @Override
    public String getTag() {
        return "BUILD_MAPPING";
    }

    Optional<BuildStatusData> getBuildScanStatus(String bsId) {
        try {
            String url = new UrlBuilder()
                    .withHost(getServer())
                    .withPath("v5", "agents", "buildmapping","build-sessions", bsId, "submitted")
                    .build();
            SLHttpResult<BuildStatusResponse> result = doGet(url);
            // Optional.of throws NullPointerException when getData returns null, and a null
            // response object fails the same way. Both cases land in the catch below, so callers
            // get an empty Optional instead of an exception.
            return Optional.of(result.getResponseObject().getData());
        } catch (Exception exc) {
            logError(String.format("Failed to get build scan status for bsId '%s'", bsId), exc);
            return Optional.empty();
        }
    }

    private SLHttpResult<BuildStatusResponse> doGet(String resolvedUrl) {
        return getHttpClient().sendGetRetry(new SLHttpRequest<>(getTag(), resolvedUrl, BuildStatusResponse.class));
    }
}
