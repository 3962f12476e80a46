package io.velradex.onpremise.agents.infra.serviceproxy.version;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The server's answer to a recommended-version request: {agent: {version}}.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetVersionResponse {

    /**
     * Null when the answer has no agent object, so check it before reading the version.
     */
    private AgentVersion agent;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AgentVersion {
        private String version;
    }
}
