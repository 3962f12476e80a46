/*
 * Reads and changes a SoapUI test case entirely by reflection on an untyped object, so the
 * compiled code does not depend on SoapUI classes. The test id comes from the test suite name and
 * the test case name, each normalized by TestIdUtils. Disabling and reading the disabled flag both
 * go through the test case's config object.
 */
package io.velradex.onpremise.agents.integrations.soapui;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.TestIdUtils;

import java.lang.reflect.Method;

public class WsdlTestCaseWrapper {
    private static final Logger LOG = LogFactory.getLogger(WsdlTestCaseWrapper.class);

    private static final String GET_TEST_SUITE = "getTestSuite";
    private static final String GET_TEST_SUITE_NAME = "getName";
    /**
     * The same method name is used for both, but it is called on the test suite object and on the
     * test case object respectively.
     */
    private static final String GET_TEST_CASE_NAME = "getName";

    private static final String GET_CONFIG = "getConfig";
    private static final String GET_DISABLED = "getDisabled";
    private static final String SET_DISABLED = "setDisabled";

    private final Object wrappedObject;

    public WsdlTestCaseWrapper(Object wrappedObject) {
        this.wrappedObject = wrappedObject;
    }

    /**
     * A null wrapped object gives null without throwing; any failure while reading the names is
     * logged and then rethrown.
     */
    public String getTestId() throws Exception {
        if (wrappedObject == null) {
            LOG.warn("wrapped object is null, cannot resolve testId.");
            return null;
        }

        try {
            String testSuiteName = getNormalizedTestSuiteName();
            String testCaseName = getNormalizedTestCaseName();
            return TestIdUtils.buildTestId(testSuiteName, testCaseName);
        } catch (Exception e) {
            LOG.warn("couldn't extract test name from testCase", e);
            throw e;
        }
    }

    public String getNormalizedTestSuiteName() throws Exception {
        Object testSuite = ReflectionUtils.invokeInstanceMethod(wrappedObject, GET_TEST_SUITE);
        String originalName = (String) ReflectionUtils.invokeInstanceMethod(testSuite, GET_TEST_SUITE_NAME);
        return TestIdUtils.normalize(originalName);
    }

    public String getNormalizedTestCaseName() throws Exception {
        String originalName = (String) ReflectionUtils.invokeInstanceMethod(wrappedObject, GET_TEST_CASE_NAME);
        return TestIdUtils.normalize(originalName);
    }

    public void setDisabled() throws Exception {
        Object config = ReflectionUtils.invokeInstanceMethod(wrappedObject, GET_CONFIG);
        Class<?> configClass = config.getClass();
        // getMethod only finds a public method that takes a primitive boolean, so a setter taking
        // Boolean would not be found.
        Method setDisabled = configClass.getMethod(SET_DISABLED, boolean.class);

        // getTestId is evaluated before invoke, so if the names cannot be read, the exception is
        // thrown before the config changes.
        LOG.info("Setting 'disabled' to 'true' for test case's '{}' config.", getTestId());
        setDisabled.invoke(config, true);
    }

    public boolean isDisabled() throws Exception {
        Object config = ReflectionUtils.invokeInstanceMethod(wrappedObject, GET_CONFIG);
        // The reflective result is cast to Boolean and then unboxed to the primitive return value.
        return (Boolean) ReflectionUtils.invokeInstanceMethod(config, GET_DISABLED);
    }

}
