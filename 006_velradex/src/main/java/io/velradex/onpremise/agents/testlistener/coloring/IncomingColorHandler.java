/*
 * Takes a test identifier from an incoming request, from either the dedicated header or a `Cookie`
 * header, and sets it as the current test identifier on the agent's test execution controller.
 * Header names are compared without regard to case. A missing request or null header map ends
 * handling early. Any exception is logged and recorded in `ErrorsManager` instead of propagating.
 */
package io.velradex.onpremise.agents.testlistener.coloring;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

import java.util.Map;

public class IncomingColorHandler {
	
	public static final String COOKIE_HEADER_NAME = "Cookie";

    private static final String PRINT_MARKER = "printAllHeaders - ";

    private static Logger LOG = LogFactory.getLogger(IncomingColorHandler.class);
    
	/**
	 * Matched without regard to case as a header name, and also passed to the cookie parser as the
	 * name to look up.
	 */
	private String velradexHeaderName;
	private ErrorsManager errorsManager;
	
	public IncomingColorHandler(final String velradexHeaderName, ErrorsManager errorsManager) {
		this.velradexHeaderName = velradexHeaderName;
		this.errorsManager = errorsManager;
	}
	
	public void handleRequest(IIncomingRequest incomingRequest) {
        try {
            if (!incomingRequest.hasRequest()) {
                LOG.warn("handleRequest - Current request is 'null'. Ignoring request. Request name:{}",
                        incomingRequest.getName());
                return;
            }

            Map<String, String> headers = incomingRequest.getHeaders();

            if (headers == null) {
                LOG.info("handleRequest - Current request has 'null' http headers. Request name:{}", incomingRequest.getName());
                return;
            }

            LOG.info("{} request name:{}, headers size:{}", PRINT_MARKER, incomingRequest.getName(), headers.size());
            // The header dump is built before `debug` is called, so it is built even when debug
            // logging is off.
            LOG.debug(toStringHeaders(headers));

            // When the dedicated header is present it always wins: it sets the id and stops the
            // loop, so a `Cookie` seen after it is never read. A `Cookie` header seen earlier sets
            // the id, but a later dedicated header replaces it.
            String testIdentifier = null;
			for (Map.Entry<String, String> header : headers.entrySet()) {
                String headerName = header.getKey();
                if (velradexHeaderName.equalsIgnoreCase(headerName)) {
                    testIdentifier = header.getValue();
                    break;
                }

                // keep iterating: the dedicated header may still follow the cookie
                if (COOKIE_HEADER_NAME.equalsIgnoreCase(headerName)) {
                    LOG.info("Value:" + header.getValue());
                    testIdentifier = CookiesParser.extractTestIdentifier(velradexHeaderName, header.getValue());
                }
			}

            // Only null is filtered here; an empty value would still be set as the current
            // identifier.
            if (testIdentifier != null) {
                LOG.info("handleRequest - Found the following testIdentifier in the request: '{}'", testIdentifier);
                AgentManager.getTestExecutionController().setCurrentTestIdentifier(testIdentifier);
            } else {
                LOG.info("handleRequest - Couldn't find the '{}' http header or its value was 'null'.", velradexHeaderName);
            }
		} catch (Exception e) {
			LOG.error("handleRequest - Failed setting IncomingColor. Error:", e);
			errorsManager.setLastErrorAsString(e);
		}
	}
	
	
	private static String toStringHeaders(Map<String, String> headers) {
        StringBuilder buf = new StringBuilder(PRINT_MARKER)
                .append("headers:[");
        int loopCtr = 0;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // The separator goes before every entry but the first, e.g. entries a=1, b=2 give
            // `printAllHeaders - headers:[a->1, b->2]`, in the map's iteration order.
            if (++loopCtr > 1) {
                buf.append(", ");
            }
            buf.append(String.format("%s->%s", header.getKey(), header.getValue()));
        }

        buf.append("]");
        return buf.toString();
    }
}
