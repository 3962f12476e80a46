/*
 * Request body for the pull-request build session POST: app name, included and excluded package
 * strings, and pull-request parameters; Lombok generates accessors and both constructors.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.onpremise.agents.infra.types.PullRequestParams;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The body of a pull-request build session creation.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PullRequestBuildSessionCreateData {

    private String appName;
    private String packagesIncluded;
    private String packagesExcluded;
    private PullRequestParams pullRequestParams;
}
