/*
 * Builds the SCM reader for a workspace from the requested SCMType, handing the shared log factory
 * to the Git variant.
 */
package io.velradex.javaBuildAgent.scm;

import io.velradex.onpremise.agents.commons.logging.ILogFactory;

public class SCMIntegrationFactory {
	
	private final ILogFactory logFactory;

	public SCMIntegrationFactory(ILogFactory logFactory) {
		this.logFactory = logFactory;
	}
	
	/**
	 * Any type other than GIT, including NONE, gives the null integration; the Git variant is
	 * built without a stop folder, so its search may climb to the file system root.
	 */
	public SCMIntegration createSCMIntegration(SCMType scm, String workspacePath, boolean reportEmptyModule) {
		if (scm.equals(SCMType.GIT)) {			
				return new GitIntegration(this.logFactory, workspacePath, reportEmptyModule);			
		}
		return new NullSCMIntegration(workspacePath);
	}

}
