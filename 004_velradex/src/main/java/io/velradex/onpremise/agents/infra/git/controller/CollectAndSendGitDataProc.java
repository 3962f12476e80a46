/*
 * Runs the git data pipeline for one build session. If the service already has this session's data
 * it stops. Otherwise it prepares the session data, fetches a reference commit for regular builds,
 * collects git data and submits it. Each step's result feeds the next through the fields, and any
 * step that returns null ends the run with false. The steps are built from the controller, or
 * passed in through the protected constructor.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CollectAndSendGitDataProc extends GitWorkProc<Boolean> {

    /**
     * Filled with the build session id from the configuration, not from bsData.
     */
    private static final String GIT_DATA_ALREADY_SUBMITTED_FMT = "Git data for bsid:%s is already submitted";

    private PrepareBSDataStep prepareBSDataStep;
    private PrepareRefCommitStep prepareRefCommitStep;
    private CollectGitDataStep collectGitDataStep;
    private SubmitGitDataStep submitDataStep;

    private GitServiceApiTypes.GitData gitData;
    private BuildSessionData bsData;
    private GitFilesTypes.RefCommitData refCommitData;

    public CollectAndSendGitDataProc(GitController controller, BuildSessionData bsData) {
        super(controller);
        this.bsData = bsData;
        this.prepareBSDataStep = new PrepareBSDataStep(controller);
        this.prepareRefCommitStep = new PrepareRefCommitStep(controller);
        this.collectGitDataStep = new CollectGitDataStep(controller);
        this.submitDataStep = new SubmitGitDataStep(controller);
    }

    /**
     * Accepts prebuilt step objects instead of creating them; bsData is not set here.
     */
    protected CollectAndSendGitDataProc(GitController controller,
                                        PrepareBSDataStep prepareBSDataStep,
                                        PrepareRefCommitStep prepareRefCommitStep,
                                        CollectGitDataStep collectGitDataStep,
                                        SubmitGitDataStep submitDataStep) {
        super(controller);
        this.prepareBSDataStep = prepareBSDataStep;
        this.prepareRefCommitStep = prepareRefCommitStep;
        this.collectGitDataStep = collectGitDataStep;
        this.submitDataStep = submitDataStep;
    }

    @Override
    public boolean execute() {
        // Returns success without work, so data the service already holds is neither collected nor
        // sent again.
        if (getGitServiceProxy().getGitDataSubmitted(getCfg().getBuildSessionId())) {
            getGitWorkMonitor().addInfo(String.format(GIT_DATA_ALREADY_SUBMITTED_FMT, getCfg().getBuildSessionId()), true);
            return true;
        }

        // The prepared session data replaces the field, because its session type decides whether a
        // reference commit is needed.
        bsData = prepareBSDataStep.executeStep(bsData);
        if (bsData == null) {
            return false;
        }

        // Only regular builds fetch a reference commit; for other types the collect step gets
        // whatever refCommitData holds, which is null on a first run.
        if (bsData.getBuildSessionType() == BuildSessionData.BuildSessionType.BUILD) {
            refCommitData = prepareRefCommitStep.executeStep(null);
            if (refCommitData == null) {
                return false;
            }
        }

        gitData = collectGitDataStep.executeStep(new CollectGitDataStepInput(refCommitData, bsData));
        if (gitData == null) {
            return false;
        }

        // Success means the submit step returned any non-null result.
        return submitDataStep.executeStep(gitData) != null;
    }

}
