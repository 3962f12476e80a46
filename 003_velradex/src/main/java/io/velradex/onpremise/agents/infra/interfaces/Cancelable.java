package io.velradex.onpremise.agents.infra.interfaces;

/**
 * Implemented by services that callers may stop through cancel().
 */
public interface Cancelable {

	/**
	 * Cancels (stops) existing service
	 */
	 void cancel();
	
}
