package io.velradex.javaBuildAgent.scm;

import io.velradex.javaBuildAgent.entity.CommitLogData;

import java.util.ArrayList;
import java.util.List;

/**
 * No-op integration used when there is no SCM. Every query returns an empty result and never null.
 */
public class NullSCMIntegration extends SCMIntegration {

	public NullSCMIntegration(String workspacePath) {
		super(SCMType.NONE, workspacePath);
	}

	@Override
	public String discoverRepositoryUrlSafe() {
		return "";
	}

	@Override
	public List<String> discoverCommitHistorySafe(int commitHistoryLength) {
		return new ArrayList<String>();
	}

    @Override
    public List<CommitLogData> discoverCommitLogSafe(int commitHistoryLength) {
        return new ArrayList<>();
    }

}
