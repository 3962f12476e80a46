/*
 * Base type for source-control readers tied to one workspace path. Subclasses answer URL and
 * history queries with the Safe suffix meaning they report problems through empty results rather
 * than exceptions.
 */
package io.velradex.javaBuildAgent.scm;

import io.velradex.javaBuildAgent.entity.CommitLogData;

import java.util.List;

public abstract class SCMIntegration {
	
	protected final SCMType scmType;
	
	/**
	 * Path the subclass inspects; it may point at a folder that does not exist yet.
	 */
	protected final String workspacePath;

	public SCMIntegration(SCMType scmType, String workspacePath) {
		this.scmType = scmType;
		this.workspacePath = workspacePath;
	}
	
	public abstract String discoverRepositoryUrlSafe();
	
	/**
	 * commitHistoryLength caps how many of the most recent commits are returned.
	 */
	public abstract List<String> discoverCommitHistorySafe(int commitHistoryLength);

	public abstract List<CommitLogData> discoverCommitLogSafe(int commitHistoryLength);

	public SCMType getScmType() {
		return scmType;
	}

}
