/*
 * Submits the collected git data for the configured build session through the git service proxy
 * and records the outcome as an info or an error in the monitor.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes;

public class SubmitGitDataStep extends GitWorkProcStep<Boolean, GitServiceApiTypes.GitData> {
    private static final String GIT_DATA_SUBMITTED_FMT = "Git data submitted for bsid:%s";
    private static final String GIT_DATA_SUBMIT_ERROR_FMT = "Git data submit error for bsid:%s";
    private GitServiceApiTypes.GitData gitData;
    private boolean sentOk;

    public SubmitGitDataStep(GitController controller) {
        super(controller);
    }

    @Override
    public void setInput(GitServiceApiTypes.GitData gitData) {
        this.gitData = gitData;
    }

    @Override
    public Boolean getData() {
        return this.sentOk;
    }

    /**
     * sentOk mirrors the proxy result, but executeStep returns null rather than false on failure,
     * since it calls getData only when execute succeeds.
     */
    @Override
    public boolean execute() {
        String bsid = getCfg().getBuildSessionId();
        if (getGitServiceProxy().sendGitData(bsid, this.gitData)) {
            getGitWorkMonitor().addInfo(String.format(GIT_DATA_SUBMITTED_FMT, bsid), true);
            this.sentOk = true;
        } else {
            getGitWorkMonitor().addError(String.format(GIT_DATA_SUBMIT_ERROR_FMT, bsid));
            this.sentOk = false;
        }
        return this.sentOk;
    }
}
