package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.runner.Description;
import org.junit.runners.model.FrameworkMethod;

/**
 * Helper class used for keeping the mapping between test names and the corresponding test methods.
 * This is required since a test name may differ from the name of its test method.
 * The mapping is added from the instrumented describeChild() method, where both the framework method
 * and its description are available.
 */
public class JUnit4TestNameMethodMapperHelper {
    private static final Logger LOG = LogFactory.getLogger(JUnit4TestNameMethodMapperHelper.class);

    public static final String INTERNAL_CLASS_NAME = Type.getInternalName(JUnit4TestNameMethodMapperHelper.class);
    public static final String CLASS_DESC = ClassNameConverter.classBinNameToMethodInsnDesc(INTERNAL_CLASS_NAME);

    private static final String UNRESOLVED_TEST_NAME = "<Unresolved test name>";

    // Maps full test names to full test method names, and each test method to its test names.
    // Names are used rather than classes.
    private static final Map<String, String> testNameToMethodMapping = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> methodToTestNameMapping = new ConcurrentHashMap<>();

    /**
     * Add a mapping from test name to test method.
     *
     * @param frameworkMethod test method
     * @param description     test description, containing the test name
     */
    public static void addMapping(FrameworkMethod frameworkMethod, Description description) {
        Method testMethod = extractTestMethod(frameworkMethod);
        // No mapping is recorded when the Method cannot be obtained.
        if (testMethod == null) {
            return;
        }

        // The key uses the declaring class, so a test method inherited from a superclass is keyed
        // under the superclass name, not the runner's test class.
        String className = testMethod.getDeclaringClass().getName();
        String testMethodName = className + "." + testMethod.getName();

        // The test name uses Description.getMethodName(), which can differ from the Java method
        // name, e.g. for parameterized runs. If the call fails, the key becomes
        // "<class>.<Unresolved test name>".
        String testName = className + "." + extractTestName(description);

        // If the same test name is mapped again, put() replaces the earlier method, while the
        // reverse set only ever grows.
        testNameToMethodMapping.put(testName, testMethodName);
        putMethodToTestNameMapping(testMethodName, testName);
        LOG.debug("Add JUnit4 mapping: '{}' to '{}'", testName, testMethodName);
    }

    private static void putMethodToTestNameMapping(String methodName, String testName){
        methodToTestNameMapping.computeIfAbsent(methodName, k -> ConcurrentHashMap.newKeySet()).add(testName);
    }

    private static Method extractTestMethod(FrameworkMethod frameworkMethod) {
        return ReflectionUtils.invokeInstanceMethodSafe(frameworkMethod, "getMethod", null, "Failed to invoke getMethod()");
    }

    private static String extractTestName(Description description) {
        return ReflectionUtils.invokeInstanceMethodSafe(description, "getMethodName", UNRESOLVED_TEST_NAME, "Failed to invoke getMethodName()");
    }

    /**
     * Get the name of the method that owns the given testName. null if no such method is found.
     *
     * @param testName full test name
     * @return method name
     */
    public static String methodNameByTestName(String testName) {
        return testNameToMethodMapping.get(testName);
    }

    /**
     * Get the test names owned by a given methodName. null if none were mapped.
     *
     * @param methodName full test method name
     * @return set of test names
     */
    public static Set<String> testNamesByMethod(String methodName){
        // The live internal set is returned, not a copy.
        return methodToTestNameMapping.get(methodName);
    }
}
