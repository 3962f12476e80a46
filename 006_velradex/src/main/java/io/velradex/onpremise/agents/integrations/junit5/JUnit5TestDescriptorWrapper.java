/*
 * Reads a JUnit Platform TestDescriptor only through reflection and derives the names the agent
 * reports: an execution name, a test class, a method name and the test names under a class.
 * Classification rests on the segments of the descriptor's unique id, which are fetched once in
 * the constructor and cached; each query scans them for a segment of type class, method or runner.
 * Each reflective call falls back to a default (null, false or a placeholder string) when it
 * fails, so several getters can return null.
 */
package io.velradex.onpremise.agents.integrations.junit5;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;

public class JUnit5TestDescriptorWrapper {

    private static Logger LOG = LogFactory.getLogger(JUnit5TestDescriptorWrapper.class);
    private Object testDescriptor;
    /**
     * Cached by the constructor; null when the unique id or its segments could not be read, in
     * which case every segment lookup returns null.
     */
    private Iterable<? extends Object> segments;

    private static final String ENGINE_SEGMENT_TYPE = "engine";
    private static final String CLASS_SEGMENT_TYPE = "class";
    private static final String RUNNER_SEGMENT_TYPE = "runner";
    private static final String METHOD_SEGMENT_TYPE = "method";

    public JUnit5TestDescriptorWrapper(Object testDescriptor) {
        this.testDescriptor = testDescriptor;
        this.segments = getSegments();
    }

    public Object getTestDescriptor() {
        return testDescriptor;
    }

    public String getDisplayName() {
        final String defaultVal = "<Failed to retrieve display name>";
        return ReflectionUtils.invokeInstanceMethodSafe(testDescriptor, "getDisplayName", defaultVal, "Failed to get display name. Returning '" + defaultVal + "'.");
    }

    public boolean isTest() {
        return ReflectionUtils.invokeInstanceMethodSafe(testDescriptor, "isTest", false, "Failed to get isTest. Returning 'false'.").booleanValue();
    }

    /**
     * Example: a test with class segment value com.x.FooTest and method segment value bar() yields
     * com.x.FooTest.bar, its class descriptor yields com.x.FooTest, and an engine descriptor named
     * JUnit Jupiter yields "JUnit Jupiter engine".
     */
    public String getExecutionName() {
        if (isJupiterEngineDescriptor()){
            // engine descriptor: display name followed by "engine"
            return getDisplayName() + " " + ENGINE_SEGMENT_TYPE;
        }
        // class name or class.methodName
        else {
            final String testClass = getTestClass();
            if (isTest()) {
                // individual test (method)
                return testClass + "." + getTestMethodName();
            } else {
                // this is a class test
                return testClass;
            }
        }
    }

    public boolean isTestClassDecriptor() {
        // a vintage runner descriptor carries a runner segment instead of a class segment
        return !isTest() && getSegment(CLASS_SEGMENT_TYPE) != null || isJunitVintageRunnerDescriptor();
    }

    public String getTestMethodName() {
        if (!isTest()) {
            return null;
        }
        String methodName = null;
        Object segment = getSegment(METHOD_SEGMENT_TYPE);
        if (segment != null) {
            methodName = getSegmentValue(segment);
            // remove ()
            if (methodName != null) {
                // Cuts at the first '(' so bar() or bar(java.lang.String) both become bar; the
                // segment value is expected to contain a parenthesis.
                int bracketPosition = methodName.indexOf('(');
                methodName = methodName.substring(0, bracketPosition);
            }
        } else {
            // no method segment, use the display name
            methodName = getDisplayName();
        }
        return methodName;
    }

    public String getTestClass() {
        Object segment = getSegment(CLASS_SEGMENT_TYPE);
        if (segment != null) {
            return getSegmentValue(segment);
        }

        // without a class segment, the runner segment holds the class name
        segment = getSegment(RUNNER_SEGMENT_TYPE);
        if (segment != null) {
            return getSegmentValue(segment);
        }

        LOG.warn("Failed to resolve executed class");
        return null;
    }

    public List<String> getContainedTestMethods() {
        List<String> testMethodNames = new ArrayList<>();
        // Only class and vintage runner descriptors are expanded; any other descriptor gets an
        // empty list.
        if (!isTestClassDecriptor()) {
            return testMethodNames;
        }

        Iterable<? extends Object> children = getChildren();
        if (children != null) {
            for (Object child : children) {
                // Each child gets its own wrapper, which reads the child's own unique id. Only
                // children whose isTest is true are added, each named class.method through
                // getExecutionName.
                JUnit5TestDescriptorWrapper childWrapper = new JUnit5TestDescriptorWrapper(child);
                if (childWrapper.isTest()) {
                    testMethodNames.add(childWrapper.getExecutionName());
                }
            }
        }
        // An empty result is still returned, only logged.
        if (testMethodNames.isEmpty()){
            LOG.info("Test methods not found for class '{}'", getTestClass());
        }

        return testMethodNames;
    }

    private boolean isEngineDecriptor() {
        // A non-test with no class segment counts as engine-level; the runner segment then
        // separates the Jupiter engine from a vintage runner.
        return !isTest() && getSegment(CLASS_SEGMENT_TYPE) == null;
    }

    private boolean isJupiterEngineDescriptor(){
        return isEngineDecriptor() && getSegment(RUNNER_SEGMENT_TYPE) == null;
    }

    private boolean isJunitVintageRunnerDescriptor() {
        return isEngineDecriptor() && getSegment(RUNNER_SEGMENT_TYPE) != null;
    }



    private Object getSegment(String segmentType) {
        if (segments != null) {
            for (Object segment : segments) {
                // Each lookup reads every segment's type reflectively again, and the first segment
                // whose type equals the requested one wins.
                final String currentType = ReflectionUtils.invokeInstanceMethodSafe(segment, "getType", null, "Failed to get type from a segment. Returning 'null'.");
                if (segmentType.equals(currentType)) {
                    return segment;
                }
            }
        } else {
            LOG.warn("TestDescriptor does not contains segments '{}'!!");
        }
        return null;
    }

    private String getSegmentValue(Object segment) {

        return ReflectionUtils.invokeInstanceMethodSafe(segment, "getValue", null,
            "Failed to get value from a segment. Returning 'null'.");
    }

    private Iterable<? extends Object> getChildren() {
        return ReflectionUtils.invokeInstanceMethodSafe(testDescriptor, "getChildren", null,
            "Failed to get children set for test. Returning 'null'.");
    }

    /**
     * Called only from the constructor. Chain: getUniqueId, then getSegments on its result; a null
     * at either step gives null.
     */
    private Iterable<? extends Object> getSegments() {
        // segments are read from the descriptor's unique id
        Object uniqueId = ReflectionUtils.invokeInstanceMethodSafe(testDescriptor, "getUniqueId", null,
            "Failed to get unique id for test. Returning 'null'.");
        if (uniqueId == null) {
            LOG.warn("UnigueId was not found !!");
            return null;
        }
        return ReflectionUtils.invokeInstanceMethodSafe(uniqueId, "getSegments", null,
            "Failed to get segments from unique id. Returning 'null'.");

    }

}
