package io.velradex.onpremise.agents.infra.interfaces;

/**
 * Implementations must tolerate stop() on a component that is already inactive.
 */
public interface Stoppable {
	/**
	 *  Stops the component, or do nothing if a component is already inactive
	 */
	void stop();
}
