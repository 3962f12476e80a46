/*
 * Ensures the build-session data is complete before git collection proceeds. Data given through
 * setInput is used as is; only when none was given is it fetched from the controller's
 * build-session proxy by the configured id. Invalid or missing data adds an error to the monitor
 * and execute returns false, so executeStep yields null.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agents.infra.types.BuildSessionData;

public class PrepareBSDataStep extends GitWorkProcStep<BuildSessionData, BuildSessionData> {
    private static final String IMCOMPLETE_BSDATA_ERROR_FMT = "Git data for bsid:%s was not collected due to " +
            "incomplete build-session data:%s";

    private BuildSessionData bsData;

    public PrepareBSDataStep(GitController controller) {
        super(controller);
    }

    @Override
    public boolean execute() {
        // A non-null input from setInput skips the remote lookup.
        if (this.bsData == null) {
            this.bsData = getController().getBuildSessionIdProxy().getBuildSessionData(getCfg().getBuildSessionId());
        }
        if (isValidBsData()) {
            return true;
        }
        getGitWorkMonitor().addError(String.format(IMCOMPLETE_BSDATA_ERROR_FMT, getCfg().getBuildSessionId(), this.bsData));

        return false;
    }

    @Override
    public void setInput(BuildSessionData input) {
        this.bsData = input;
    }

    @Override
    public BuildSessionData getData() {
        return this.bsData;
    }


    private boolean isValidBsData() {
        if (isNotNull(this.bsData) &&
                isNotNull(this.bsData.getAppName()) &&
                isNotNull(this.bsData.getBranchName()) &&
                isNotNull(this.bsData.getBuildName()) &&
                isNotNull(this.bsData.getBuildSessionType())) {
            // BUILD needs nothing more; PULLREQUEST also needs pull-request params with a target
            // branch, and any other type falls through to false.
            switch (this.bsData.getBuildSessionType()) {
                case BUILD:
                    return true;
                case PULLREQUEST:
                    return (isNotNull(this.bsData.getPullRequestParams()) &&
                            isNotNull(this.bsData.getPullRequestParams().getTargetBranch())
                    );
            }
        }
        return false;
    }

    private boolean isNotNull(Object value) {
        return (value != null);
    }

}
