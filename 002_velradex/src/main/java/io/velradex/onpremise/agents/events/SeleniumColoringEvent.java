package io.velradex.onpremise.agents.events;

import lombok.Value;

/**
 * The test id was handed to a Selenium-driven browser, by the given method.
 */
@Value
public class SeleniumColoringEvent implements AgentInternalEvent {
    ColoringMethod coloringMethod;

    public enum ColoringMethod {
        HTTP_COOKIE,
        BROWSER_AGENT_SCRIPT
    }
}
