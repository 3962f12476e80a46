package io.velradex.onpremise.agents.infra.types;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The pull request a pull-request build session is made for.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PullRequestParams {
    private String repositoryUrl;
    /**
     * This is a primitive, so it is 0 when unset and never null.
     */
    private int pullRequestNumber;
    private String latestCommit;
    private String targetBranch;
}
