package io.velradex.onpremise.agents.testng.listeners;

import org.testng.ITestNGMethod;

/**
 * Names of TestNG tests as the agent reports them.
 */
final class TestNGMethodNameUtils {

    private TestNGMethodNameUtils() {
    }

    /**
     * The class the test runs in, which is a subclass when the test method is inherited.
     */
    static String getInstanceClassName(ITestNGMethod method) {
        return method.getRealClass().getName();
    }

    /**
     * @return "parent.name", e.g. "com.acme.LoginTest.validUser"
     */
    static String buildTestId(String parentName, String name) {
        return parentName + "." + name;
    }

    static String buildTestId(ITestNGMethod method) {
        return buildTestId(getInstanceClassName(method), method.getMethodName());
    }
}
