/*
 * Response body holding the build status data under 'data'.
 */
package io.velradex.onpremise.agents.ftv.scanner.proxies.model;

import io.velradex.onpremise.agents.ftv.model.BuildStatusData;

import lombok.Data;

@Data
public class BuildStatusResponse {
    private BuildStatusData data;
}
