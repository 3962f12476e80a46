/*
 * Forwards TestNG listener events to an agent connector object by looking up and invoking its
 * methods by name through reflection, so the connector class needs no compile-time link to this
 * code. Each public method maps to one connector method name and passes its arguments to
 * callWithReturnValue or callWithParams. Both helpers log and then either skip the call or return
 * a default when the connector is null or the reflective call throws, so the listener keeps
 * running when the agent is absent. The generated setter can replace the connector.
 */
package io.velradex.onpremise.agents.testng.listeners;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Setter;

import org.testng.ITestNGMethod;
import org.testng.log4testng.Logger;

@AllArgsConstructor
@Setter
class TestNGAgentRuntimeConnectorCalls {

    private static final Logger LOG = Logger.getLogger(TestNGAgentRuntimeConnectorCalls.class);

    private static final String ALREADY_INSTRUMENTED_FOR_CUCUMBER = "alreadyInstrumentedForCucumber";
    private static final String REPORT_TEST_START = "reportTestStart";
    private static final String REPORT_TEST_END = "reportTestEnd";
    private static final String REPORT_SKIPPED_TEST = "reportSkippedTest";
    private static final String SHOULD_EXCLUDE_TEST = "shouldExcludeTest";
    private static final String IS_TEST_EXCLUDED = "isTestExcluded";
    private static final String ADD_FEATURE = "addFeature";
    private static final String GET_FEATURE = "getFeature";

    /**
     * Target of every reflective call. It may be null, in which case each call logs a warning and
     * either does nothing or returns its default.
     */
    private Object agentConnector;

    public boolean alreadyInstrumentedForCucumber() {
        return callWithReturnValue(ALREADY_INSTRUMENTED_FOR_CUCUMBER, false);
    }

    public void reportTestStart(String testId) {
        callWithParams(REPORT_TEST_START, testId);
    }

    public void reportTestEnd(String testId, Long duration, TestRunResult testResult) {
        // The result enum is sent as its name string and the duration as a boxed Long, so the
        // connector method must declare String and Long for these, not the enum type or a
        // primitive long.
        callWithParams(REPORT_TEST_END, testId, duration, testResult.name());
    }

    public void reportTestEnd(String testId, Long duration, TestRunResult testResult, List<String> dependencies) {
        callWithParams(REPORT_TEST_END, testId, duration,testResult.name(), dependencies);
    }

    public void reportSkippedTest(String testId) {
        callWithParams(REPORT_SKIPPED_TEST, testId);
    }

    public boolean shouldExcludeTest(ITestNGMethod currentMethod, List<String> dependentTests) {
        // The connector receives the class name and method name as strings rather than the TestNG
        // method object itself.
        return callWithReturnValue(SHOULD_EXCLUDE_TEST, false, TestNGMethodNameUtils.getInstanceClassName(currentMethod), currentMethod.getMethodName(), dependentTests);
    }

    public boolean isTestExcluded(String testId) {
        return callWithReturnValue(IS_TEST_EXCLUDED, false, testId);
    }

    public void addFeature(String featureFile, String featureMetadata) {
        callWithParams(ADD_FEATURE, featureFile, featureMetadata);
    }
   
    public String getFeatureMetadata(String featureFile) {
        return callWithReturnValue(GET_FEATURE, featureFile, featureFile);
    }

    /**
     * Returns defaultValue on a null connector or on any exception. That covers a missing method,
     * a failure inside the invoked method, and a null argument whose getClass() throws inside
     * buildParamsDefinition. The cast to T is unchecked.
     */
    private <T> T callWithReturnValue(String methodName, T defaultValue, Object... params) {

        if (agentConnector == null) {
            LOG.warn(String.format("Cannot call to '%s' for 'null' agentConnector", methodName));
            return defaultValue;
        }

        try {
            LOG.debug(String.format("Call to '%s', params: %s", methodName, Arrays.asList(params).toString()));

            // getDeclaredMethod sees only methods declared on the connector's own runtime class,
            // not inherited ones, and it matches the argument classes exactly.
            Method method = agentConnector.getClass().getDeclaredMethod(methodName, buildParamsDefinition(params));
            return (T) method.invoke(agentConnector, params);

        } 
        catch (Exception e) {
            LOG.error(String.format("Failed to delegate call to '%s', error:%s", methodName, e));
            return defaultValue;
        } 
    }

    private void callWithParams(String methodName, Object... params) {

        if (agentConnector == null) {
            LOG.warn(String.format("Cannot call to '%s' for 'null' agentConnector", methodName));
            return;
        }

        try {
            LOG.debug(String.format("Call to '%s', params: %s", methodName, Arrays.asList(params).toString()));

            Method method = agentConnector.getClass().getDeclaredMethod(methodName, buildParamsDefinition(params));
            method.invoke(agentConnector, params);

        } 
        catch (Exception e) {
            // Unlike callWithReturnValue, this path also logs the full stack trace, which it
            // captures as text through toStringException.
            LOG.error(String.format("Failed to delegate call to '%s', error:%s, %n%s", methodName, e, toStringException(e)));
        }
    }

    private static String toStringException(Throwable t) {
        final StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Uses the runtime class of each argument as the parameter type,
     * so the target method must declare exactly those types.
     */
    static Class<?>[] buildParamsDefinition(Object... params) {
        // Stays null when there are no arguments, and getDeclaredMethod treats null as an empty
        // parameter list.
        Class<?>[] paramTypes = null;
        if ((params != null) && (params.length > 0)) {
            paramTypes = new Class[params.length];
            for (int i = 0; i < params.length; i++) {
                paramTypes[i] = params[i].getClass();
            }
        }
        return paramTypes;
    }
}
