/*
 * Holds the tests to skip, keyed by class name, and records each class's framework and its set of
 * method names. addTest normalizes a name according to its framework: JUnit names go through
 * DataDrivenTestHelper, and Cucumber names lose a trailing line number. It then splits the name
 * into class and method and files it. Dot-less non-Cucumber names are stored under NO_CLASS_TEST.
 * isExcluded answers with an exact class-and-method match, and returns false until some add has
 * succeeded.
 */
package io.velradex.onpremise.agents.tia.core;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.TestFramework;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@NoArgsConstructor
@AllArgsConstructor
public class ExcludedTestsDisctionary {

    private static Logger LOG = LogFactory.getLogger(ExcludedTestsDisctionary.class);

    /**
     * Map key for dot-less non-Cucumber names; isExcluded matches these only when a caller passes
     * this exact string as the class name.
     */
    public static final String NO_CLASS_TEST = "no_class_test";

    /**
     * Checks resolved non-Cucumber method names; a name it rejects is dropped with a warning.
     */
    private IdentifierValidator identifierValidator = IdentifierValidator.CompositeIdentifierValidator.getDefaultCompositeValidator();

    @Getter
    private final Map<String, TestClassInfo> classMethodsMap = new HashMap<>();

    /**
     * Becomes true only on the paths of addTest that store a test; early returns for null
     * frameworks or rejected names leave it unchanged.
     */
    private boolean populated = false;

    public boolean isExcluded(String className, String methodName)
    {
        // As an optimization, in case no tests are excluded, exit here
        if (!populated) {
            return false;
        }

        boolean found = false;

        if (classMethodsMap.containsKey(className))
        {
            // A known class with an unlisted method yields false; method names must match exactly.
            found = classMethodsMap.get(className).getMethods().contains(methodName);
            if (found)
            {
                LOG.debug("Test {}.{}, framework {} found in excluded tests" , className, methodName, classMethodsMap.get(className).getTestFramework());
            }
        }

        return found;
    }

    public void addTest(String testName, String framework) {
        if (framework == null)
        {
            LOG.warn("Ignored excluded test '{}': test framework is 'null'", testName);
            return;
        }
        String normalizedTestName;
        // Framework matching lowercases the string and checks the prefix, so "JUnit4" and "junit5"
        // both take this branch.
        if (isJUnit(framework)) {
            normalizedTestName = DataDrivenTestHelper.normalizeJUnitExcludedTest(testName);
        }
        else if (isCucumber(framework))
        {
            // Remove the line number suffix from the cucumber test name
            normalizedTestName = CucumberNameHelper.getInstance().removeLineNumber(testName, true);
        }
        else {
            normalizedTestName = testName;
        }

        // Example: for "com.a.MyTest.testX" the first dot is at 3 and the last at 12. A
        // non-Cucumber name therefore splits into class "com.a.MyTest" and method "testX".
        int lastDotIndex = normalizedTestName.lastIndexOf('.');
        int firstDotIndex = normalizedTestName.indexOf('.');
        // This path skips identifier validation; the whole name becomes a method under
        // NO_CLASS_TEST.
        if (!isCucumber(framework) && lastDotIndex == -1)
        {
            addTestWithoutClassName(normalizedTestName, framework);
            populated = true;
            return;
        }

        String className;
        String methodName;

        // Cucumber names may have dots in the scenario text, so split at the first dot: "Feat.a.b"
        // gives class "Feat", method "a.b". A dot-less Cucumber name is ignored with a warning.
        if (isCucumber(framework))
        {
            if (firstDotIndex == -1)
            {
                LOG.warn("Ignored excluded test '{}': no class name could be resolved", testName);
                return;
            }
            className = normalizedTestName.substring(0, firstDotIndex);
            methodName = normalizedTestName.substring(firstDotIndex + 1);
        }
        else
        {
            className = normalizedTestName.substring(0, lastDotIndex);
            methodName = normalizedTestName.substring(lastDotIndex + 1);
        }

        // Cucumber method names are scenario text, so only other frameworks are validated as
        // identifiers.
        if (!isCucumber(framework) && !identifierValidator.isIdentifier(methodName))
        {
            LOG.warn("Ignored excluded test '{}': illegal resolved method name {}", testName, methodName);
            return;
        }

        // The first test seen for a class fixes that class's framework; later entries for the same
        // class only add methods.
        if (!classMethodsMap.containsKey(className)) {
            TestClassInfo classInfo = new TestClassInfo(framework);
            classInfo.addMethod(methodName);
            classMethodsMap.put(className, classInfo);
        }
        else {
            classMethodsMap.get(className).addMethod(methodName);
        }

        LOG.debug("testName: {} testFramework: {} was parsed to className: {} and methodName: {}", testName , framework, className, methodName);
        populated = true;
    }

    protected void addTestWithoutClassName(String testName, String framework) {
        if (!classMethodsMap.containsKey(NO_CLASS_TEST)) {
            TestClassInfo classInfo = new TestClassInfo(framework);
            classInfo.addMethod(testName);
            classMethodsMap.put(NO_CLASS_TEST, classInfo);
        }
        else {
            classMethodsMap.get(NO_CLASS_TEST).addMethod(testName);
        }
    }

    /**
     * Entries are applied in list order, which decides which framework each class keeps.
     */
    public void addTests(List<ExcludedTestsFileReader.ExcludedTest> excludedTests) {
        for (ExcludedTestsFileReader.ExcludedTest test : excludedTests) {
            addTest(test.getName(), test.getTestFramework());
        }
    }

    public TestFramework getClassFramework(String className) {
        // Returns null, not Undefined, for a class with no excluded tests.
        return classMethodsMap.containsKey(className) ? classMethodsMap.get(className).getTestFramework() : null;
    }

    public Set<String> getClassMethods(String className) {
        // Returns null for an unknown class; callers must check for it.
        return classMethodsMap.containsKey(className) ? classMethodsMap.get(className).getMethods() : null;
    }

    public boolean isEmpty() {
        return classMethodsMap.isEmpty();
    }

    private boolean isJUnit(String framework) {
        String JUNIT = "junit";
        return framework.toLowerCase().startsWith(JUNIT);
    }

    private boolean isCucumber(String framework) {
        String cucumber = "cucumber";
        return framework.toLowerCase().startsWith(cucumber);
    }

    @Data
    public static class TestClassInfo {
        /**
         * Stays Undefined only when the constructor receives null.
         */
        private TestFramework testFramework = TestFramework.Undefined;
        private Set<String> methods = new HashSet<>();

        public TestClassInfo(String testFramework) {
            if (testFramework != null) {
                // valueOf needs the exact constant name and throws IllegalArgumentException
                // otherwise; the exception propagates out of addTest.
                this.testFramework = TestFramework.valueOf(testFramework);
            }
        }
        
        public void addMethod(String method) {
            methods.add(method);
        }

        @Override
        public String toString() {
            return String.format("(testFramework=%s, methods=[%s])", testFramework, methods);
        }
    }
}
