/*
 * Declares one operation, shutDown, for components that can be shut down.
 */
package io.velradex.onpremise.agents.infra.interfaces;

public interface Shutdownable {

	public void shutDown();
	
}
