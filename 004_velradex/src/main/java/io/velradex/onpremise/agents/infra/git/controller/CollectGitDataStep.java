/*
 * Collects one build session's git data into a GitDiscoveryData, whose GitData is what getData
 * returns. Its input, the session data plus an optional reference commit, arrives through
 * setInput. Execute first picks a reference id, then diffs against it when the git executable is
 * found. Regular builds diff from the reference commit or send the full file tree, and
 * pull-request builds diff against the target branch. Without the executable only the HEAD and
 * reference commits are recorded. Commands come from getCommandFactory, and progress goes to the
 * work monitor.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.git.api.GitDataPrinter;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes;
import io.velradex.onpremise.agents.infra.git.jgit.commands.GitTreeFilesCommand;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes;
import io.velradex.onpremise.agents.infra.git.utils.GitUtils;
import io.velradex.onpremise.agents.infra.git.utils.InternalTypesPrinter;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CollectGitDataStep extends GitWorkProcStep<GitServiceApiTypes.GitData,CollectGitDataStepInput> {
	private static Logger LOG = LogFactory.getLogger(CollectGitDataStep.class);
	
    private static final String COLLECT_FOR_REGULAR_BUILD_MSG = "collecting git data for regular build: ";
    private static final String COLLECT_FOR_PR_BUILD_MSG = "collecting git data for PR build: ";
	/**
	 * Appended both to the HEAD-only message of a regular build and to the missing-HEAD warning.
	 */
	private static final String NO_REF_COMMIT_MSG =
			" (ref-commit is 'null' and sendFullDasta is 'false')";
	
	/**
	 * Both are set by setInput; bsData must be non-null before execute, and refCommitData must be
	 * non-null for BUILD sessions because resolveReferenceId reads its commit.
	 */
	private GitFilesTypes.RefCommitData refCommitData;
	private BuildSessionData bsData;
	
	/**
	 * Field initializers run after super(controller), so getGitRepo is usable here; this object
	 * owns the GitData that getData exposes.
	 */
	private GitCommandInternalTypes.GitDiscoveryData gitDiscoveryData = new GitCommandInternalTypes.GitDiscoveryData(getGitRepo().getRepoPath());

	public CollectGitDataStep(GitController controller) {
		super(controller);
        // The ScmData lands in the discovery data's GitData, since getData delegates to it.
        getData().setScmData(new GitFilesTypes.ScmData(getGitRepo().getRepoUrl(), getCfg().getScmSettings()));
	}
	
	@Override
	public boolean execute() {
		// Sets the reference id on the discovery data before any command is created with it.
		resolveReferenceId();
		
		// Both branches end with true, so problems show only as monitor messages, never as a
		// failed step.
		if (getGitRepo().isGitExeFound()) {
		    execBuildDiffs();
        }
		else {
			executeWithoutGitExec();
        }

		return true;
	}

	protected void execBuildDiffs() {
        // Session types other than BUILD and PULLREQUEST collect nothing here but still get the
        // summary below.
        switch (bsData.getBuildSessionType()) {
            case BUILD:
                executeRegularBuild();
                break;
            case PULLREQUEST:
                executePullRequestBuild();
                break;
            default:break;
        }
        gitDiscoveryData.addDicoveredFilesToBuildDiffs();
        getGitWorkMonitor().addInfo("collected git data summary:" + GitDataPrinter.toString(Level.INFO, getData()), true);
        LOG.debug("full git data:\n{}" , GitDataPrinter.toString(Level.DEBUG, getData()));
	}

	/**
	 * BUILD sessions still record HEAD and the given reference commit; pull-request sessions get
	 * neither.
	 */
	protected void executeWithoutGitExec() {
		if (bsData.getBuildSessionType() == BuildSessionData.BuildSessionType.BUILD) {
			fillHeadCommit();
			setRefCommit(refCommitData.getCommit());
		}

		getGitWorkMonitor().addInfo("git data was not collected properly, since gitExec was not found on path:"
			+ getGitRepo().getGitExecPath(), true);
		getGitWorkMonitor().addInfo("collected git data:" + GitDataPrinter.toString(Level.INFO, getData()), true);
	}

	@Override
    public void setInput(CollectGitDataStepInput input) {
	    this.bsData = input.getBsData();
	    this.refCommitData = input.getRefCommitData();
    }

    @Override
    public GitServiceApiTypes.GitData getData() {
        return gitDiscoveryData.getGitData();
    }

    protected void resolveReferenceId() {
		String referenceId = null;
		// BUILD uses the short id of the reference commit and PULLREQUEST the target branch name;
		// any other type leaves the reference id null.
		switch (bsData.getBuildSessionType()) {
			case BUILD:
                LOG.debug("{} - build-session type {} : using ref-commit '{}' for git-cli",
                        getClass().getSimpleName(), BuildSessionData.BuildSessionType.BUILD, GitUtils.shortId(refCommitData.getCommit()));
                referenceId = GitUtils.shortId(refCommitData.getCommit());
                break;
            case PULLREQUEST:
                LOG.debug("{} - build-session type {} : using target branch '{}' for git-cli",
                        getClass().getSimpleName(), BuildSessionData.BuildSessionType.PULLREQUEST, bsData.getPullRequestParams().getTargetBranch());
                referenceId = bsData.getPullRequestParams().getTargetBranch();
				break;
			default:break;
		}
		
		gitDiscoveryData.setReferenceId(referenceId);
	}

	protected void executeRegularBuild() {
		// Full-data builds send the whole file tree with HEAD and skip both the diffs and the
		// reference commit.
		if (refCommitData.isSendFullData()) {
            getGitWorkMonitor().addInfo(COLLECT_FOR_REGULAR_BUILD_MSG + "collecting full files tree without diffs", true);
			collectFullFilesTree();
			return;
		}
		
		fillHeadCommit();
		
		// With no reference commit the build relates to HEAD, which stays null if fillHeadCommit
		// found none.
		if (refCommitData.getCommit() != null) {
            getGitWorkMonitor().addInfo(COLLECT_FOR_REGULAR_BUILD_MSG + String.format("collect incremental diffs by ref-commit %s",
					GitUtils.shortId(refCommitData.getCommit())), true);
            collectGitDiffs();
			
			// The commit that we relate to, is the refCommit
			setRefCommit(refCommitData.getCommit());
		}
		else {
            getGitWorkMonitor().addInfo(COLLECT_FOR_REGULAR_BUILD_MSG + "collecting HEAD commit only"
                    + NO_REF_COMMIT_MSG, true);
            
			// The commit that we relate to, is the headCommit
			setRefCommit(getData().getHeadCommit());
		}
	}

	protected void executePullRequestBuild() {
        getGitWorkMonitor().addInfo(COLLECT_FOR_PR_BUILD_MSG + String.format("collecting diffs by target branch %s",
				bsData.getPullRequestParams().getTargetBranch()), true);
		// The diffs run against the target branch set as reference id, while the build relates to
		// HEAD rather than to that branch.
		fillHeadCommit();
        collectGitDiffs();

        // The commit that we relate to, is the headCommit
		setRefCommit(getData().getHeadCommit());
	}

	protected void collectGitDiffs() {
        // Marked before the commands run; the diff, diff-range and log commands then run in that
        // order on the same discovery data.
        gitDiscoveryData.setDiffDone();
		getCommandFactory().createGitDiffsCliCommand(getGitRepo(), gitDiscoveryData, getCfg()).run();
		getCommandFactory().createGitDiffRangesCliCommand(getGitRepo(), gitDiscoveryData, getCfg()).run();
		getCommandFactory().createGitLogCliCommand(getGitRepo(), gitDiscoveryData, getCfg()).run();
		reportGitDiffResults();
	}
	
	protected void reportGitDiffResults() {
		// No files gives a single note; otherwise a short summary, plus full details when debug
		// info is enabled in the configuration.
		if (!getGitDiscoveryData().isFilesEmpty()) {
			getGitWorkMonitor().addInfo(String.format("diff files summary: %s",
					InternalTypesPrinter.DEBUG_DATA_PRINTER.toStringShort(getGitDiscoveryData().getDebugData())), true);
            if (getCfg().isDebugInfoEnabled()) {
                getGitWorkMonitor().addDebug(String.format("git-diff handling details:%s",
                        InternalTypesPrinter.DEBUG_DATA_PRINTER.toStringFullData(getGitDiscoveryData().getDebugData())));
            }
        }
		else {
            getGitWorkMonitor().addInfo("No diffs detected by git-diff-cli", true);
        }
    }

	protected void collectFullFilesTree() {
		// Collect the files with the tree command, then the HEAD commit ID
		GitTreeFilesCommand getTreeCommand = getCommandFactory().createGitTreeFilesCommand(getGitRepo());
		// The tree output becomes the files list; HEAD is filled afterwards.
		gitDiscoveryData.setFiles(getTreeCommand.run());
		fillHeadCommit();
	}

	protected void fillHeadCommit() {
		String headCommit = getCommandFactory().createGitHeadCommitCommand(getGitRepo()).run();
		// A missing HEAD only raises a warning and leaves the head commit unset, so a later
		// setRefCommit(getData().getHeadCommit()) records null.
		if (headCommit == null) {
		    getGitWorkMonitor().addWarning(COLLECT_FOR_REGULAR_BUILD_MSG + "HEAD commit was not found" + NO_REF_COMMIT_MSG);
        } else {
			setHeadCommit(headCommit);
		}
	}

	private void setRefCommit(String refCommit) {
		getData().getBuildDiff().setRefCommit(refCommit);
	}

	private void setHeadCommit(String commit) {
		getData().setHeadCommit(commit);
	}
	
}
