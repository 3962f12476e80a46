package io.velradex.onpremise.agents.infra.interfaces;

/**
 * Implementations must tolerate start() on a component that is already active.
 */
public interface Startable {
	/**
	 *  Starts the component, or do nothing if a component is already active
	 */
	void start();
}
