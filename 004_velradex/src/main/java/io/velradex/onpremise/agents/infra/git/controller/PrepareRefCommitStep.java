/*
 * Fetches the reference commit for the configured build session from the git service and hands it
 * on as the step's data. On success it clears the send-full-data flag and records the commit as an
 * info line; otherwise it records an error and execute returns false. The Void input is ignored.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
public class PrepareRefCommitStep extends GitWorkProcStep<GitFilesTypes.RefCommitData, Void> {
    private static final String GET_REF_COMMIT_FAILED_FMT = "Git ref commit for bsid:%s was not resolved, " +
            "git data collection is skipped";
    private GitFilesTypes.RefCommitData refCommitData;

    public PrepareRefCommitStep(GitController controller) {
        super(controller);
    }

    @Override
    public boolean execute() {
        getRefCommitFromServer();
        if (this.refCommitData != null) {
            resetSendFullData();
            getGitWorkMonitor().addInfo("using " + refCommitData,  true);
            return true;
        }
        getGitWorkMonitor().addError(String.format(GET_REF_COMMIT_FAILED_FMT, getCfg().getBuildSessionId()));

        return false;
    }

    @Override
    public void setInput(Void input) {

    }

    @Override
    public GitFilesTypes.RefCommitData getData() {
        return this.refCommitData;
    }


    /**
     * A non-OK status leaves refCommitData untouched, null on a fresh instance, which execute
     * treats as failure.
     */
    protected void getRefCommitFromServer() {
        SLHttpResult<GitServiceApiTypes.GetRefCommitResponse> result = getGitServiceProxy().getRefCommit(getCfg().getBuildSessionId());
        if (result.isStatusCodeOk()) {
            this.refCommitData = result.getResponseObject().getData();
        }
    }

    /**
     * Requires refCommitData to be non-null, which execute checks first; afterwards the returned
     * data never asks for full data.
     */
    protected void resetSendFullData() {
        if (this.refCommitData.isSendFullData()) {
            this.refCommitData.setSendFullData(false);
        }
    }

}
