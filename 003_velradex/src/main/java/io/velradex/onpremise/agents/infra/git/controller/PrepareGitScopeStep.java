package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GetRefCommitRequest;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GetRefCommitResponse;
import io.velradex.onpremise.agents.infra.git.commands.GitCommandInternalTypes.GitScopeData;
import io.velradex.onpremise.agents.infra.git.commands.jgit.GitLogCommand;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import io.velradex.dependencies.org.slf4j.Logger;

@ToString
@EqualsAndHashCode(callSuper = true)
public class PrepareGitScopeStep extends GitWorkProcStep
{
	private static Logger LOG = LogFactory.getLogger(PrepareGitScopeStep.class);
	
	private static final String UNRESOLVED_GIT_SCOPE_ERROR_FMT =
			"Git scope(ref.build and commits) for bsid:%s was not resolved, git data collection is skipped";
	private static final String RESOLVE_GIT_SCOPE_GIT_MESSAGE_FMT =
			"resolved gitScope: refCommitData=%s, headCommit: %s, commitLog size=%s";

	/**
	 * Public and not final, so other code can change how many log sizes are tried.
	 */
	public static int GET_COMMIT_ITERATIONS = 4;
	private static int INITIAL_COMMIT_LOG_SIZE = 100;
	@Getter	@Setter
	private GitScopeData gitScopeData;
	@Getter	@Setter
	private int iterationLogSize;
	@Getter	@Setter
	private int defaultLogSize;
	@Getter @Setter
	private boolean scopeResolved;
	
	public PrepareGitScopeStep(GitController controller) {
		super(controller);
		gitScopeData = new GitScopeData();
		iterationLogSize = INITIAL_COMMIT_LOG_SIZE;
		defaultLogSize = INITIAL_COMMIT_LOG_SIZE;
		scopeResolved = true;
	}
	
	//creates commit-log and resolved refCommit and collect commits to report to SL
	//multiple iteration are used only until reference commit is resolved
	@Override
	public Boolean execute() {
		// Log size doubles each pass: with 4 iterations and a start of 100 the sizes are 100, 200,
		// 400 and 800.
		for (int itr = 1; itr <= GET_COMMIT_ITERATIONS; ++itr) {
			getCommitLog(iterationLogSize);
			// An empty log skips resolution, so scopeResolved stays true and finalizing runs on an
			// empty log.
			if (gitScopeData.getGitLogData().isEmpty()) {
				//there aren't any commits, no need to resolve refCommit status.
				break;
			}
			tryResolveRefCommit();
			// Stops on a failed request, when no previous build exists, or once the reference
			// commit is found.
			if (!shouldProceed()) {
				break;
			}
			//if refCommit wasn't resolved yet, and previous build was found, proceed to the next iteration
			//with increased iterationLogSize - to handle cases of many commits since previous build.
			iterationLogSize = iterationLogSize * 2;
		}
		
		// A single failed request in any iteration leaves scopeResolved false for the whole step.
		if (scopeResolved) {
			finalizeResolvedData();
		}
		else {
			getGitWorkMonitor().addError(String.format(UNRESOLVED_GIT_SCOPE_ERROR_FMT, getCfg().getBuildSessionId()));
		}
		//if scopeResolved is false, no git data will be collected, no need to proceed to the next step.
		return scopeResolved;
	}
	
	private void tryResolveRefCommit() {

		// Sends every commit id from the current log, so the request grows with iterationLogSize.
		SLHttpResult<GetRefCommitResponse> result = 
				getGitServiceProxy().resolveRefCommit(
						new GetRefCommitRequest(
								getCfg().getBuildSessionId(),
								gitScopeData.getGitLogData().getCommitIds()
						)
		);
		
		if (result.isStatusCodeOk()) {
			// Replaced on every successful call, so only the last iteration's answer counts.
			gitScopeData.setRefCommitData(result.getResponseObject().getData());
		}
		else {
			//in case of failure mark the scope as unresolved, so that git data collection is skipped
			scopeResolved = false;
		}
	}
	
	//if there's no previous build, or refCommit was found, no need to proceed to next iteration
	private boolean shouldProceed() {
		return  scopeResolved && gitScopeData.isPreviousBuildFound() && !gitScopeData.isRefCommitFound();
	}
	
	private void finalizeResolvedData() {
		if (gitScopeData.isRefCommitFound()) {
			// Trims the log relative to the reference commit; an empty log afterwards means the
			// reference is HEAD.
			gitScopeData.getGitLogData().applyRefCommit(gitScopeData.getRefCommit());
			if (gitScopeData.isLogEmpty() ) {
				LOG.info("refCommit is the HEAD commit, no commits were done since the previous build");
			}
			else {
				LOG.info("referenceCommit '{}' was found in commit log for iterationLogSize={}, commitObject={}",
						gitScopeData.getRefCommit(), iterationLogSize, gitScopeData.getGitLogData().getRefCommitObject());
			}
			
		}
		else {
			// remove commit log entries so that log size will be only defaultLogSize
			gitScopeData.getGitLogData().removeUnrelevantCommits(defaultLogSize - 1);
		}
		String msg = String.format(RESOLVE_GIT_SCOPE_GIT_MESSAGE_FMT,
				JsonObjectMapper.toJson(gitScopeData.getRefCommitData()),
				gitScopeData.getHeadCommit(), gitScopeData.getGitLogData().size());
		// Reports the final log size after any trimming.
		getGitWorkMonitor().addInfo(msg, true);
	}
	
	//creating the command only when it is needed
	protected void getCommitLog(int size) {
		GitLogCommand gitLogCommand =
				getGitWorkMonitor().getCommandFactory().createGitLogCommand(getGitRepo(), size);
		// Overwrites the previous iteration's log, so only the largest fetched log is kept.
		gitScopeData.setGitLogData(gitLogCommand.run());
	}
}
