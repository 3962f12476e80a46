/*
 * Describes a build session by app, build, branch and id, with its scope filters and, for
 * pull-request sessions, the pull request; unknown JSON fields are ignored when it is read.
 */
package io.velradex.onpremise.agents.infra.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A build session as the backend keeps it.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuildSessionData {
    private String appName;
    private String buildName;
    private String branchName;
    private String buildSessionId;
    private AdditionalArgumentsData additionalParams;
    private BuildSessionType buildSessionType;
    private PullRequestParams pullRequestParams;

    /**
     * Leaves buildSessionType and pullRequestParams null, so a session built this way names no
     * type.
     */
    public BuildSessionData(String appName, String buildName, String branchName, String buildSessionId,
                            AdditionalArgumentsData additionalParams) {
        this.appName = appName;
        this.buildName = buildName;
        this.branchName = branchName;
        this.buildSessionId = buildSessionId;
        this.additionalParams = additionalParams;
    }

    public enum BuildSessionType {
        BUILD,
        PULLREQUEST
    }
}
