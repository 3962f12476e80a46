/*
 * Request body for creating a build session. Lombok generates the accessors and a constructor
 * whose parameters follow this field order, which BuildServiceProxy relies on positionally.
 */
package io.velradex.onpremise.agents.ftv.proxies.model;

import io.velradex.onpremise.agents.ftv.model.BuildSessionData;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BuildSessionRequest {
    private String checksum;
    private String appName;
    private String buildName;
    private String branchName;
    private String labId;
    private BuildSessionData.AdditionalParams additionalParams;
}
