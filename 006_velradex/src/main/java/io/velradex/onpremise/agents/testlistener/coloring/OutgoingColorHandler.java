/*
 * Adds the agent's current test identifier as a header on outgoing requests. It skips absent
 * requests, requests the wrapper marks to ignore, and requests whose URL contains the configured
 * server value. Errors are logged and stored in `ErrorsManager` rather than thrown to the caller.
 */
package io.velradex.onpremise.agents.testlistener.coloring;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

public class OutgoingColorHandler {
	
	private static Logger LOG = LogFactory.getLogger(OutgoingColorHandler.class);
	
	private String velradexHeaderName;
	private TestListenerConfiguration config;
	private ErrorsManager errorsManager;
	
	public OutgoingColorHandler(final String velradexHeaderName,
								final TestListenerConfiguration config,
								final ErrorsManager errorsManager) {
		this.velradexHeaderName = velradexHeaderName;
		this.config = config;
		this.errorsManager = errorsManager;
	}
	
	public void handleRequest(IOutgoingRequest outgoingRequest) {
		try { 
			if(!outgoingRequest.hasRequest()) {
				LOG.trace("handleRequest - current request is 'null'; ignoring request type: '{}'", outgoingRequest.getName());
				return;
			}
			
			 if (outgoingRequest.shouldIgnoreRequest()) {	
				 LOG.trace("handleRequest - shouldIgnoreRequest is true; ignoring request type: '{}'", outgoingRequest.getName()); 
				 return; 
		     }
			
			 String targetUrl = outgoingRequest.getUrl();
			 if(targetUrl.contains(config.getServer())) {
				 return;
			 }
			 LOG.debug("handleRequest - start handling request:'{}'", outgoingRequest.getName());
			 String testIdentifier = AgentManager.getInstance().getCurrentTestIdentifier();
			 // Both a null and an empty identifier leave the request unchanged.
			 if (testIdentifier != null && testIdentifier.length() > 0) {		 
				 LOG.info("handleRequest - outgoing color set to testId:'{}', request type:'{}'.", testIdentifier, outgoingRequest.getName());
				 outgoingRequest.setHeader(velradexHeaderName, testIdentifier);		 
			 } else {
				 LOG.info("handleRequest - empty testId, outgoing color not set");
			 }
			 LOG.debug("handleRequest - end.");			 
		} catch (Exception e) {
			LOG.error("Failed setting OutgoingColor. Error:", e);
			errorsManager.setLastErrorAsString(e);
		}
	}

}
