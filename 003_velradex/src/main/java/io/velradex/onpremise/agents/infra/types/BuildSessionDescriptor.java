/*
 * Holds the four identifying fields of a build session, named as in BuildSessionData, without
 * scope or pull-request details.
 */
package io.velradex.onpremise.agents.infra.types;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The build session footprints are reported against.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BuildSessionDescriptor {
    private String appName;
    private String buildName;
    private String branchName;
    private String buildSessionId;
}
