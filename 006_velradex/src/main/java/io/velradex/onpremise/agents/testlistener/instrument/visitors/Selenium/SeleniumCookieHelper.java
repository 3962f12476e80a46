package io.velradex.onpremise.agents.testlistener.instrument.visitors.Selenium;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.coloring.ColoringHelper;

/**
 * Passes the current test to the page under test as cookies, which the browser then sends with
 * its requests: the test id read by the agent on the server side, and the test name and execution
 * id read by the OpenTelemetry cookie propagator.
 */
public final class SeleniumCookieHelper {

    private static final Logger LOG = LogFactory.getLogger(SeleniumCookieHelper.class);

    static final String TEST_NAME_COOKIE = "x-sl-test-name";
    static final String EXECUTION_ID_COOKIE = "x-sl-test-session-id";

    private SeleniumCookieHelper() {
    }

    /**
     * Cookies can only be set on a loaded http(s) page; false when there is none or a cookie was
     * not added.
     */
    public static Boolean addCookies(RemoteWebDriverWrapper remoteWebDriverWrapper, String testName, String executionId) {
        String currentUrl = remoteWebDriverWrapper.getCurrentUrl();
        // Pages that are not http(s) are skipped, for example the blank page before the first
        // navigation. "http" also covers https.
        if (currentUrl == null || !currentUrl.toLowerCase().startsWith("http")) {
            LOG.debug("No page to set cookies on, current url: '{}'", currentUrl);
            return false;
        }
        // The value is executionId + "/" + testName, for example "e1/login". A null part is
        // written as "null".
        boolean added = remoteWebDriverWrapper.addCookie(ColoringHelper.SL_HTTP_HEADER, executionId + "/" + testName);
        // &= does not short-circuit, so all three cookies are tried even when one of them fails.
        added &= remoteWebDriverWrapper.addCookie(TEST_NAME_COOKIE, testName);
        added &= remoteWebDriverWrapper.addCookie(EXECUTION_ID_COOKIE, executionId);
        return added;
    }
}
