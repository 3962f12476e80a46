/*
 * Static entry points that apply the test-id header to incoming and outgoing requests. Both
 * handlers are built once, in the static initializer, with the header name `x-sl-testid`. Any
 * exception a handler throws is logged and swallowed, so the request being handled goes on.
 */
package io.velradex.onpremise.agents.testlistener.coloring;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

public class ColoringHelper {
	
	public static final String SL_HTTP_HEADER = "x-sl-testid";
	
	private static Logger LOG = LogFactory.getLogger(ColoringHelper.class);
	
	private static IncomingColorHandler incomingColorHandler;
    private static OutgoingColorHandler outgoingColorHandler;

    static {
        incomingColorHandler = new IncomingColorHandler(SL_HTTP_HEADER, ErrorsManager.getInstance());
        outgoingColorHandler = new OutgoingColorHandler(SL_HTTP_HEADER, AgentManager.getInstance().getConfigurationData(), ErrorsManager.getInstance());
    }

	public static void setIncomingColor(IIncomingRequest incomingRequest) {
		try { 
			incomingColorHandler.handleRequest(incomingRequest);
		} catch(Exception e) {
			LOG.error("Error while trying to set incoming color. Error: ", e);
		}
	}
	
	public static void setOutgoingColor(IOutgoingRequest outgoingRequest) {
		
		try {
			outgoingColorHandler.handleRequest(outgoingRequest);
		} catch(Exception e) {
			LOG.error("Error while trying to set outgoing color. Error: ", e);
		}
	}
	
}
