/*
 * Carries the pull-request build session arguments as a Lombok data object, with a no-argument
 * constructor and an all-argument one taking the fields in declared order.
 */
package io.velradex.onpremise.agents.buildscanner.main.inputvalidator;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PullRequestBuildSessionInput {
    // either 'buildSessionId' or [ appName
                       // repoUrl
                       // pullRequest
                       // latestCommit
                       // targetBranch ]
    // should be provided
    private String buildSessionId;

    private String appName;
    private String repositoryUrl;
    /**
     * Boxed so that null can mean the number was not given.
     */
    private Integer pullRequestNumber;
    private String latestCommit;
    private String targetBranch;
    private String packagesIncluded;
}
