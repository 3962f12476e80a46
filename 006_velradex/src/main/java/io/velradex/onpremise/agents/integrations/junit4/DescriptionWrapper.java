/*
 * Wraps a JUnit Description held as a plain Object and reads its properties by reflection through
 * ReflectionUtils.invokeInstanceMethodSafe. Each getter supplies a fallback value and a log
 * message that are used when the call fails. Full names are built as class name, dot, method name.
 * The class name falls back from the test class to the display name, and then to fixed text. Names
 * for all test methods of a class come from TestMethodsResolver. It keeps the public methods that
 * carry an annotation whose type name contains "Test" or "Theory".
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DescriptionWrapper {
    private static final Logger LOG = LogFactory.getLogger(DescriptionWrapper.class);

    /**
     * getMethodName returns this text on failure, so full names built from it end with this
     * placeholder instead of a real method name.
     */
    public static final String UNRESOLVED_TEST_NAME = "<Failed to retrieve constructor or method name>";

    // The JUnit Description object
    private Object description;

    public DescriptionWrapper(Object description) {
        this.description = description;
    }

    public Object getDescription() {
        return this.description;
    }

    public Class<?> getTestClass() {
        // Returns null when reflection fails; resolveTestClassName covers that case.
        return ReflectionUtils.invokeInstanceMethodSafe(description, "getTestClass", null, "Failed to get test class name. Returning 'null'.");
    }

    public String getMethodName() {
        return ReflectionUtils.invokeInstanceMethodSafe(description, "getMethodName", UNRESOLVED_TEST_NAME,
                "Failed to get isTestMethod. Returning '" + UNRESOLVED_TEST_NAME + "'.");
    }

    public String getDisplayName() {
        String defaultVal = "<Failed to retrieve display name>";
        return ReflectionUtils.invokeInstanceMethodSafe(description, "getDisplayName", defaultVal, "Failed to get display name. Returning '" + defaultVal + "'.");
    }

    public boolean isSuite() {
        return ReflectionUtils.invokeInstanceMethodSafe(description, "isSuite", false, "Failed to get isSuite. Returning 'false'.");
    }

    public List<?> getChildren() {
        // A new empty list is built on every call, whether or not the fallback is needed.
        return ReflectionUtils.invokeInstanceMethodSafe(description, "getChildren", new ArrayList<Object>(), "Failed to get children. Returning empty description array.");
    }

    public boolean isTest() {
        return ReflectionUtils.invokeInstanceMethodSafe(description, "isTest", false, "Failed to get isTest. Returning 'false'.");
    }

    /**
     * For a test class a.b.FooTest and method testA, the result is "a.b.FooTest.testA".
     */
    public String getFullTestMethodName() {
        Class<?> testClass = getTestClass();
        String className = resolveTestClassName(testClass);
        String methodName = getMethodName();
        return className + "." + methodName;
    }


    /**
     * Unlike getFullTestMethodName, this lists every annotated method of the test class, not just
     * the described one. It returns an empty list when the test class is null.
     */
    public List<String> resolveClassTestMethodsNames() {
        Class<?> testClass = getTestClass();
        String className = resolveTestClassName(testClass);
        List<String> testMethodNames = getTestMethodNames(testClass);
        List<String> fullNames = new ArrayList<>();
        for (String methodName: testMethodNames){
            fullNames.add(className + "." + methodName);
        }
        return fullNames;
    }

    /**
     * The class object's name is tried first, then the display name, then fixed text, so the
     * result is never null.
     */
    private String resolveTestClassName(Class<?> testClass) {
        if(testClass != null){
            return testClass.getName();
        }

        String displayName = getDisplayName();
        if(displayName != null){
            return displayName;
        }

        return "<test class and displayName are null>";
    }

    /**
     * Static, so callers can resolve names from a Class without wrapping a Description.
     */
    public static List<String> getTestMethodNames(Class<?> testClass){
        TestMethodsResolver resolver = new TestMethodsResolver(testClass);
        return resolver.execute();
    }

    /**
     * Collects names into an instance list that is never cleared, so each instance is meant for a
     * single execute call.
     */
    static class TestMethodsResolver{
        Class<?> testClass;
        List<String> testMethodNames = new ArrayList<>();

        TestMethodsResolver(Class<?> testClass){
            this.testClass = testClass;
        }

        List<String> execute(){
            if(testClass == null){
                return testMethodNames;
            }
            // getMethods returns public methods, including inherited ones, so inherited public
            // test methods are included and non-public ones are not.
            Method[] methods = testClass.getMethods();
            for(Method method: methods){
                inspectTestAnnotation(method);
            }
            LOG.debug("testClass: {} collected test methods:{}", testClass, testMethodNames);
            return testMethodNames;
        }

        void inspectTestAnnotation(Method method){
            try {
                Annotation[] annotations = method.getAnnotations();
                for(Annotation ant: annotations){
                    String annotationName = ant.annotationType().getName();
                    // This is a substring match on the fully qualified annotation type name, so
                    // any annotation whose name contains these words counts.
                    if(annotationName.contains("Test") || annotationName.contains("Theory")){
                        testMethodNames.add(method.getName());
                        // Returning after the first match adds a method once, even when it has
                        // several matching annotations; overloads with the same name can each add
                        // an entry.
                        return;
                    }
                }
            } catch (Throwable err){
                // A failure while reading annotations is logged, and only that method is skipped;
                // the scan of the others continues.
                LOG.error("Failed to analyze test annotation for method '{}'", method.getName(), err);
            }
        }
    }

}
