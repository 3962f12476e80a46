/*
 * Runs inside the instrumented Struts2 dispatcher. serviceAction wraps the incoming request and
 * logs its URI with a filtered, masked header list, then forwards the same text to the cockpit
 * through reportFirstLogsToCockpit. Five static AtomicBoolean flags, shared by all threads, limit
 * cockpit reports to the first request overall plus the first later request carrying each tracked
 * header.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.struts2;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.coloring.incoming.HttpServletRequestWrapper;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.SeleniumWeavingHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class Struts2DispatcherWeavingHelper {
  private static final AtomicBoolean cockpitMessageSent = new AtomicBoolean(false);
  private static final AtomicBoolean userAgentMessageSent = new AtomicBoolean(false);
  private static final AtomicBoolean baggageMessageSent = new AtomicBoolean(false);
  private static final AtomicBoolean slTestNameCockpitMessageSent = new AtomicBoolean(false);
  private static final AtomicBoolean slExecutionIdCockpitMessageSent = new AtomicBoolean(false);

  private static final Logger LOG = LogFactory.getLogger(SeleniumWeavingHelper.class);

  private Struts2DispatcherWeavingHelper(){
  }

  /**
   * Exceptions from wrapping, logging or reporting are caught and logged rather than propagated
   * into the dispatcher call this is woven into.
   */
  public static void serviceAction(Object dispatcher, Object request) {
    try {
      LOG.trace("Struts2 serviceAction instrumented to log request headers {} {}", dispatcher, request);
      HttpServletRequestWrapper httpServletRequestWrapper = new HttpServletRequestWrapper(request);
      String logMessage = "Struts2 requestURI: " + httpServletRequestWrapper.getRequestURI() + ", headers: " + Struts2HeadersHelper.buildLogMessage(httpServletRequestWrapper.getHeaders());
      LOG.info(logMessage);
      reportFirstLogsToCockpit(logMessage);
    } catch (Exception e) {
      LOG.error("Failed while trying to execute serviceAction. Error:", e);
    }
  }

  private static void reportFirstLogsToCockpit(String logMessage) {
    // The test-name and execution-id checks are case-sensitive on the whole message, while the
    // baggage and user-agent checks lowercase it first.
    boolean slTestNameFound = logMessage.contains("x-sl-test-name");
    boolean slExecutionIdCookiesFound = logMessage.contains("x-sl-execution-id");
    boolean baggageFound = Struts2HeadersHelper.isBaggageHeaderPresent(logMessage);
    boolean userAgentFound = Struts2HeadersHelper.isUserAgentHeaderPresent(logMessage);

    // getAndSet makes the first report happen once even under concurrent requests. That first
    // report does not set the per-header flags, so if it already contains user-agent, the next
    // message with user-agent is reported again.
    if (!cockpitMessageSent.getAndSet(true)) {
      AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.INFO,logMessage);
    }
    // Report again the first time each of the tracked headers shows up
    else if (
        (slTestNameFound && !slTestNameCockpitMessageSent.getAndSet(true)) ||
        (slExecutionIdCookiesFound && !slExecutionIdCockpitMessageSent.getAndSet(true)) ||
        (baggageFound && !baggageMessageSent.getAndSet(true)) ||
        (userAgentFound && !userAgentMessageSent.getAndSet(true))) {
      // The || short-circuits, so at most one flag is set per call. A message that newly carries
      // both test name and baggage sets only the test-name flag, and a later baggage message is
      // still reported.
      AgentLifeCycle.notifySuperUserMsg(AgentEventsController.NotifMsgLevel.INFO,logMessage);
    }

  }

}
