/*
 * Response body holding the build session data under 'data'.
 */
package io.velradex.onpremise.agents.ftv.proxies.model;

import io.velradex.onpremise.agents.ftv.model.BuildSessionData;

import lombok.Data;

@Data
public class BuildSessionResponse {
    private BuildSessionData data;
}
