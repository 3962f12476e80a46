/*
 * Carries the reference commit data and build session data that CollectAndSendGitDataProc hands to
 * CollectGitDataStep; refCommitData may be null for non-BUILD sessions.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;

import lombok.Data;

@Data
public class CollectGitDataStepInput {
    private GitFilesTypes.RefCommitData refCommitData;
    private BuildSessionData bsData;

    public CollectGitDataStepInput(GitFilesTypes.RefCommitData refCommitData, BuildSessionData bsData) {
        this.refCommitData = refCommitData;
        this.bsData = bsData;
    }

}
