package io.velradex.onpremise.agents.infra.interfaces;

/**
 * Implemented by components that rebuild themselves from their parent context.
 */
public interface Reloadable {

	/***
	 * Reloading creates a new instance of the same component with the current context. All Reloadable 
	 *  components should hold a reference to the parent context in order to reuse it for reloading. 
	 */
	public void reload();
	
}
