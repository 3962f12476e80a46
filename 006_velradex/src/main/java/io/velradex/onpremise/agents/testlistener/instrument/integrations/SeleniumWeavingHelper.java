/*
 * Runs on each RemoteWebDriver command passed in by woven code and tags the browser session with
 * the current test. execute drops null drivers, blank commands and the commands this class runs
 * itself. On quit or close it stops the in-page agent and waits for it to finish. On other
 * commands it sets cookies carrying the execution id and URL-encoded test name, then sends the
 * same context to the browser agent as a dispatched event. Both paths compare with state cached on
 * the RemoteWebDriverWrapper to skip repeated work, and report success to the optional notifier.
 * Exceptions are logged rather than thrown back to the driver.
 */
package io.velradex.onpremise.agents.testlistener.instrument.integrations;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.events.SeleniumColoringEvent;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.threads.ThreadUtils;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.Selenium.RemoteWebDriverWrapper;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.Selenium.SeleniumCookieHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class SeleniumWeavingHelper {
    private static final Logger LOG = LogFactory.getLogger(SeleniumWeavingHelper.class);
    /**
     * These are commands the helper itself sends through the driver; handling them would re-enter
     * execute.
     */
    private static final Collection<String> SKIP_COMMANDS_LIST = Arrays.asList("executeScript", "addCookie", "getCurrentUrl");

    /**
     * Stays null until setAgentInternalEventsNotifier is called; both coloring paths check for
     * null before notifying.
     */
    private static AgentInternalEventsNotifier agentInternalEventsNotifier;

    private SeleniumWeavingHelper() {
        //private constructor to disallow instance creation
    }

    public static void setAgentInternalEventsNotifier(AgentInternalEventsNotifier agentInternalEventsNotifier) {
        SeleniumWeavingHelper.agentInternalEventsNotifier = agentInternalEventsNotifier;
    }

    /**
     * The following method is a single point of entry from the RemoteWebDriver.execute method and here we wrap RemoteWebDriver
     * and inject our coloring logic or do nothing depending on the command
     */
    public static void execute(Object remoteWebDriver, String driverCommand, Map<String, ?> parameters) {

        try {

            if (!isValidExecution(remoteWebDriver, driverCommand)) {
                return;
            }

            if (SKIP_COMMANDS_LIST.contains(driverCommand)) {
                // skip these commands since using them might create infinite loop
                return;
            }

            RemoteWebDriverWrapper remoteWebDriverWrapper = new RemoteWebDriverWrapper(remoteWebDriver);

            // Matched case-insensitively; these commands only flush the browser agent and skip all
            // coloring.
            if ("quit".equalsIgnoreCase(driverCommand) || "close".equalsIgnoreCase(driverCommand)) {
                ensureFootprintsSentFromBrowser(remoteWebDriverWrapper);

                return;
            }

            // Cookies are set first and do not depend on whether the browser agent is running.
            addCookies(remoteWebDriverWrapper, driverCommand);

            if (!shouldUpdateColorInBrowserAgent(remoteWebDriverWrapper)) {
                return;
            }

            updateColorInBrowserAgent(remoteWebDriverWrapper);

        } catch (Exception e) {
            LOG.error("Failed while trying to inject color to Selenium. Error:", e);
        }
    }

    private static void ensureFootprintsSentFromBrowser(RemoteWebDriverWrapper remoteWebDriverWrapper) {
        Object isAgentStarted = remoteWebDriverWrapper.executeScript(Scripts.CHECK_IF_AGENT_STARTED);
        // A null or false result means no agent is running, so there is nothing to stop or wait
        // for.
        if (isAgentStarted == null || !((Boolean) isAgentStarted)) {
            return;
        }

        remoteWebDriverWrapper.executeScript(Scripts.STOP_AGENT);
        delayIfBrowserAgentIsActive(remoteWebDriverWrapper);
    }

    private static void delayIfBrowserAgentIsActive(RemoteWebDriverWrapper remoteWebDriverWrapper) {

        // Integer.getInteger returns null when the system property is missing or not a number,
        // which falls back to 30.
        Integer retries = Integer.getInteger("sl.featuresData.delayShutdownInSeconds");
        if (retries == null) {
            retries = 30;
        }
        // Each retry sleeps one second, so the default waits at most about 30 seconds; a value of
        // zero or less skips the loop and goes straight to the warning.
        for (int i = retries; i > 0; --i) {

            Object isAgentStarted = remoteWebDriverWrapper.executeScript(Scripts.CHECK_IF_AGENT_STARTED);
            if (!(Boolean) isAgentStarted) {
                LOG.info("Browser agent was stopped.");
                return;
            } else {
                // Logs the total and the remaining count; with the default of 30 the first check
                // reports Remaining: 30.
                LOG.info("Browser agent is still active. Number of retries: {}. Remaining: {}", retries, i);
            }

            ThreadUtils.sleepSecs(1);
        }

        LOG.warn("Browser agent was still active and all of the retries are done which means that probably some of the footprints were not sent.");
    }


    private static void addCookies(RemoteWebDriverWrapper remoteWebDriverWrapper, String driverCommand) {

        // Cookies need a session; before a session exists the command passes through unchanged.
        if (remoteWebDriverWrapper.getSessionId() == null) {
            return;
        }

        String currentTestIdentifier = AgentManager.getTestExecutionController().getCurrentTestIdentifier();

        TestId testId = TestId.parseToTestId(currentTestIdentifier);
        // An empty test name leaves the session's cookies as they are.
        if (!testId.getTestName().isEmpty()) {

            String currentCookieState = remoteWebDriverWrapper.getCurrentCookieState();
            String testName = encodeValue(testId.getTestName());
            // Matches the format stored after a successful add; execution "e1" and test "my test"
            // give "e1/my+test", because URLEncoder turns spaces into '+'.
            String newCookieState = testId.getExecutionId() + "/" + testName;

            // The same test is already set for this wrapper, so setting cookies again would change
            // nothing.
            if (currentCookieState != null && currentCookieState.equals(newCookieState)) {
                LOG.debug("No need to set cookie, remoteWebDriverWrapper.getCurrentCookieState equals {}", currentTestIdentifier);
                return;
            }

            Boolean addedCookies = SeleniumCookieHelper.addCookies(remoteWebDriverWrapper, testName, testId.getExecutionId());

            LOG.info("addCookies result: {} for: {} {} {}", addedCookies, driverCommand, testName, testId.getExecutionId());

            // The state is recorded only on success, so a failed add is tried again on the next
            // command.
            if (addedCookies) {
                remoteWebDriverWrapper.setCurrentCookieState(newCookieState);

                if (agentInternalEventsNotifier != null) {
                    agentInternalEventsNotifier.notifyListeners(new SeleniumColoringEvent(SeleniumColoringEvent.ColoringMethod.HTTP_COOKIE));
                }
            }
        }
    }

    private static String encodeValue(String value) {
        try {
            // UTF-8 is a charset every JVM must support, so the fallback to the raw value is not
            // expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.error("UnsupportedEncodingException {}", e);
            return value;
        }
    }

    private static void updateColorInBrowserAgent(RemoteWebDriverWrapper remoteWebDriverWrapper) {

        Object isAgentStarted = remoteWebDriverWrapper.executeScript(Scripts.CHECK_IF_AGENT_STARTED);
        // Checked before building the script, because dispatching the event is useless without a
        // running agent.
        if (isAgentStarted == null || Boolean.FALSE.equals(isAgentStarted)) {
            LOG.info("Browser agent hasn't started - color will NOT be changed. ");
            return;
        }

        TestId testId = TestId.parseToTestId(AgentManager.getTestExecutionController().getCurrentTestIdentifier());
        if (!testId.getTestName().isEmpty()) {

            // Unlike the cookie path, the raw test name is used here and escaped for JavaScript
            // rather than URL-encoded.
            String colorWithOtelScript = Scripts.propagateContextInBrowserAgent(testId.getExecutionId(), testId.getTestName());

            Object browserAgentColorResult = remoteWebDriverWrapper.executeScript(colorWithOtelScript);

            LOG.debug("Color passed to browser agent with result: {} with testName '{}' and executionId '{}'",
                    browserAgentColorResult,
                    testId.getTestName(),
                    testId.getExecutionId());

            // Only a literal true counts; the script returns false when dispatching throws, and
            // dispatchEvent itself can return false.
            if (Boolean.TRUE.equals(browserAgentColorResult)) {
                // Cached as executionId/testName, the value that shouldUpdateColorInBrowserAgent
                // compares with the current test identifier.
                remoteWebDriverWrapper.setCurrentColor(testId.getExecutionId() + "/" + testId.getTestName());

                if (agentInternalEventsNotifier != null) {
                    agentInternalEventsNotifier.notifyListeners(new SeleniumColoringEvent(SeleniumColoringEvent.ColoringMethod.BROWSER_AGENT_SCRIPT));
                }
            }
        }
    }

    private static boolean shouldUpdateColorInBrowserAgent(RemoteWebDriverWrapper remoteWebDriverWrapper) {

        Object sessionId = remoteWebDriverWrapper.getSessionId();
        if (sessionId == null) {
            LOG.info("No need to update the color since 'sessionId' is null");
            return false;
        }

        String currentColor = remoteWebDriverWrapper.getCurrentColor();
        // The reference check covers both values being null; otherwise equals decides, so an
        // unchanged test skips the script.
        if (currentColor == AgentManager.getTestExecutionController().getCurrentTestIdentifier()
                || (currentColor != null && currentColor.equals(AgentManager.getTestExecutionController().getCurrentTestIdentifier()))) {
            LOG.debug("No need to update the color since the color in the browser is equal to the one in the agent. " +
                    "Current sessionId: '{}', currentColor: '{}'", sessionId, currentColor);
            return false;
        }

        return true;
    }

    private static boolean isValidExecution(Object remoteWebDriver, String driverCommand) {
        if (remoteWebDriver == null) {
            LOG.info("Skipping Velradex integration as 'remoteWebDriver' is null");
            return false;
        }

        // Whitespace-only commands are treated the same as empty ones.
        if (driverCommand == null || "".equals(driverCommand.trim())) {
            LOG.info("Skipping Velradex integration as 'driverCommand' is null or empty string. driverCommand: '{}'", driverCommand);
            return false;
        }
        return true;
    }

    private static class Scripts {

        /**
         * The && chain returns its first falsy part, so a missing agent or instance gives a falsy
         * result that callers read as not started.
         */
        private static final String CHECK_IF_AGENT_STARTED =
                "return window && window[\"$VelradexAgent\"] && " +
                        "window[\"$VelradexAgent\"].instances && " +
                        "window[\"$VelradexAgent\"].instances[0] && " +
                        "window[\"$VelradexAgent\"].instances[0]._isStarted";

        /**
         * Errors from stop are caught in the page and logged to the browser console, so
         * executeScript does not fail on them.
         */
        private static final String STOP_AGENT = "try{" +
                "window[\"$VelradexAgent\"].stop();" +
                "}catch(err){" +
                "console.error('[Velradex] Failed stopping agent. Error:', err);" +
                "}";

        /**
         * Builds a script that dispatches a 'set:baggage' event carrying the test name and execution id
         * to the browser agent; the script returns false if dispatching fails.
         */
        private static String propagateContextInBrowserAgent(String executionId, String testName) {
            return "try{" +
                    "return window.dispatchEvent(new CustomEvent(\"set:baggage\", {" +
                    "detail:{" +
                    "\"x-sl-test-name\": \"" + escapeJsString(testName) + "\"," +
                    " \"x-sl-test-session-id\": \"" + escapeJsString(executionId) + "\"}" +
                    "}));" +
                    "}catch (e){" +
                    "console.error('[Velradex] Failed to color with OTEL. Error:', e);" +
                    "return false;" +
                    "}";
        }

        // Escapes a value for use inside a double-quoted JavaScript string literal
        private static String escapeJsString(String value) {
            // Null passes through, and concatenating it into the script produces the literal text
            // null.
            if (value == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder(value.length());
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                switch (c) {
                    case '\\':
                        sb.append("\\\\");
                        break;
                    case '"':
                        sb.append("\\\"");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    // U+2028 and U+2029 end a line inside older JavaScript string literals, so
                    // they are escaped like \n and \r.
                    case '\u2028':
                        sb.append("\\u2028");
                        break;
                    case '\u2029':
                        sb.append("\\u2029");
                        break;
                    default:
                        sb.append(c);
                }
            }
            return sb.toString();
        }
    }
}
