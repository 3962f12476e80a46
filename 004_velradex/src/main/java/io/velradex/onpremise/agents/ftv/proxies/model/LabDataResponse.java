/*
 * Response body holding the lab data under its 'data' field.
 */
package io.velradex.onpremise.agents.ftv.proxies.model;

import io.velradex.onpremise.agents.ftv.model.LabData;

import lombok.Data;

@Data
public class LabDataResponse {
    private LabData data;
}
