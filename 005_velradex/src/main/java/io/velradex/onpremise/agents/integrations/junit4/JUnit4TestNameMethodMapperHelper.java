/*
 * Keeps two in-memory indexes between JUnit4 test names and the Java methods behind them.
 * addMapping fills both as each child is described, and the lookup methods read them later, for
 * example when a test starts. Keys are qualified with the declaring class name. The forward map
 * holds one method per test name, while the reverse map collects every test name seen for a
 * method, so several parameterized runs of one method stay linked to it.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.junit.runner.Description;
import io.velradex.dependencies.org.junit.runners.model.FrameworkMethod;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JUnit4TestNameMethodMapperHelper {
    private static final Logger LOG = LogFactory.getLogger(JUnit4TestNameMethodMapperHelper.class);

    /**
     * Slash-separated internal name and derived descriptor, used by bytecode that refers to this
     * class.
     */
    public static final String INTERNAL_CLASS_NAME = Type.getInternalName(JUnit4TestNameMethodMapperHelper.class);
    public static final String CLASS_DESC = ClassNameConverter.classBinNameToMethodInsnDesc(INTERNAL_CLASS_NAME);

    /**
     * Used as the test-name part when the Description's method name cannot be read.
     */
    private static final String UNRESOLVED_TEST_NAME = "<Unresolved test name>";

    /**
     * Concurrent maps, so addMapping calls from parallel test classes are safe.
     */
    private static final Map<String, String> testNameToMethodMapping = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> methodToTestNameMapping = new ConcurrentHashMap<>();

    /**
     * Example: for method testAdd declared in com.x.FooTest whose Description method name is
     * testAdd[0], the key com.x.FooTest.testAdd[0] maps to com.x.FooTest.testAdd. A repeated test
     * name overwrites its earlier method entry.
     */
    public static void addMapping(FrameworkMethod frameworkMethod, Description description) {
        Method testMethod = extractTestMethod(frameworkMethod);
        // Without the reflected Method there is no class or method name to key on, so nothing is
        // recorded.
        if (testMethod == null) return;
        String className = testMethod.getDeclaringClass().getName();
        String testMethodName = className + "." + testMethod.getName();
        String testName = className + "." + extractTestName(description);
        testNameToMethodMapping.put(testName, testMethodName);
        putMethodToTestNameMapping(testMethodName, testName);
        LOG.debug("Add JUnit4 mapping: '{}' to '{}'", testName, testMethodName);
    }

    private static void putMethodToTestNameMapping(String methodName, String testName) {
        // A concurrent key set is created once per method, so parallel adds for the same method
        // all survive and duplicate names collapse.
        methodToTestNameMapping.computeIfAbsent(methodName, k -> ConcurrentHashMap.newKeySet()).add(testName);
    }

    private static Method extractTestMethod(FrameworkMethod frameworkMethod) {
        // Invoked reflectively with null as the fallback argument, where extractTestName passes
        // its placeholder instead.
        return ReflectionUtils.invokeInstanceMethodSafe(frameworkMethod, "getMethod", null, "Failed to invoke getMethod()");
    }

    private static String extractTestName(Description description) {
        return ReflectionUtils.invokeInstanceMethodSafe(description, "getMethodName", UNRESOLVED_TEST_NAME, "Failed to invoke getMethodName()");
    }

    /**
     * Returns null when no mapping was recorded under this name.
     */
    public static String methodNameByTestName(String testName) {
        return testNameToMethodMapping.get(testName);
    }

    public static Set<String> testNamesByMethod(String methodName) {
        // Returns the stored set itself, or null if the method was never mapped.
        return methodToTestNameMapping.get(methodName);
    }
}
