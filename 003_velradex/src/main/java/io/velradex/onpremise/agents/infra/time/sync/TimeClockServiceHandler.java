package io.velradex.onpremise.agents.infra.time.sync;

import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Reads the server's clock: GET /v1/agents/time, answered with {data: {utcTimestamp_ms}}. Sync is
 * on by default, every {@value #DEFAULT_TIME_SYNC_INTERVAL_SEC} seconds.
 */
public class TimeClockServiceHandler extends SLServiceProxy {

    private static final Logger LOG = LogFactory.getLogger(TimeClockServiceHandler.class);

    /**
     * 600 seconds, that is, one sync every ten minutes.
     */
    public static final long DEFAULT_TIME_SYNC_INTERVAL_SEC = 600;

    @Getter
    @Setter
    private boolean enabled = true;

    @Getter
    @Setter
    private long timeSyncIntervalSec = DEFAULT_TIME_SYNC_INTERVAL_SEC;

    public TimeClockServiceHandler(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
    }

    /**
     * One request, without retries, so a missing server costs one attempt per sync.
     *
     * @return the server's UTC time in milliseconds, or null when it cannot be read
     */
    public Long getServerTimeMs() {
        String url = new UrlBuilder().withHost(getServer()).withPath("v1", "agents", "time").build();
        try {
            // The direct GET sends one attempt only; sendRequestRetry is not used here.
            SLHttpResult<ServerTimeResponse> result = getHttpClient().sendGetRequest(new SLHttpRequest<>(getTag(), url, ServerTimeResponse.class));
            ServerTimeResponse response = result.getResponseObject();
            if (result.isStatusCodeOk() && response != null && response.getData() != null) {
                // May be null when the field is missing, which the caller treats like a failed
                // read.
                return response.getData().getUtcTimestamp_ms();
            }
        } catch (Exception e) {
            // Only a warning with the error text is logged. The caller keeps its previous offset.
            LOG.warn("Failed to read the server time. Error: {}", e.toString());
        }
        return null;
    }

    @Override
    public String getTag() {
        return "TCS";
    }

    /** The server's answer: {data: {utcTimestamp_ms}}. */
    @Data
    @NoArgsConstructor
    public static class ServerTimeResponse {
        private ServerTime data;
    }

    @Data
    @NoArgsConstructor
    public static class ServerTime {
        /**
         * The field name matches the JSON key utcTimestamp_ms.
         */
        private Long utcTimestamp_ms;
    }
}
