package io.velradex.onpremise.agentevents.eventservice.proxy.api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of the cached/skipped call: the build whose module's scan was served from the build cache
 * or skipped, so its previous build map stands.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BuildCachedRequest {
    /**
     * Module name and build session id travel in the URL, not in this body.
     */
    private String customerId;
    private String appName;
    private String build;
    private String branch;
}
