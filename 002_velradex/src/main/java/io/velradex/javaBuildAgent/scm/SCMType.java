/*
 * Source-control kinds the agent can read; NONE selects the empty integration.
 */
package io.velradex.javaBuildAgent.scm;

public enum SCMType {
	GIT, NONE
}
