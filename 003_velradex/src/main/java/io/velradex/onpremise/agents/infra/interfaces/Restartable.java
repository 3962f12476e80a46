/*
 * Declares one operation, restart, for components that can be restarted.
 */
package io.velradex.onpremise.agents.infra.interfaces;

public interface Restartable {

	public void restart();
	
}
