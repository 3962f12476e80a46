/*
 * Turns a class signature's annotations into IgnoredTest entries. Class-level annotations are
 * checked under the class name and each method's under "class.method", and the annotation's dotted
 * name, prefixed by "@", is kept as the ignore source. Entries go into a HashSet, so identical
 * findings collapse, while one method carrying two markers yields two entries that differ only in
 * their source.
 */
package io.velradex.onpremise.agents.tests;

import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import lombok.experimental.UtilityClass;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the tests a test class marks as ignored: JUnit 4 @Ignore and JUnit 5 @Disabled on the
 * class or a method, and TestNG @Test(enabled = false) on a method.
 */
@UtilityClass
public class IgnoredTestsUtils {

    public static final String CLASS_SCOPE = "class";
    public static final String METHOD_SCOPE = "method";

    static final List<String> IGNORE_ANNOTATIONS = Arrays.asList("org.junit.Ignore", "org.junit.jupiter.api.Disabled");
    static final String TESTNG_TEST_ANNOTATION = "org.testng.annotations.Test";

    public static IgnoredTest createCustomerIgnoredTest(String testName, String ignoreScope, String ignoreSource, String reason) {
        return new IgnoredTest(testName, ignoreScope, ignoreSource, reason);
    }

    /**
     * Class level markers give one entry named after the class, method level ones an entry named
     * "class.method".
     */
    public static Set<IgnoredTest> extractFromClassSignature(ClassSignature classSignature) {
        Set<IgnoredTest> ignoredTests = new HashSet<>();
        // A null signature gives an empty, still mutable set rather than null.
        if (classSignature == null) {
            return ignoredTests;
        }
        String className = ClassNameConverter.binaryToClassName(classSignature.getClassName());
        addIgnored(ignoredTests, className, CLASS_SCOPE, classSignature.getAnnotations());
        if (classSignature.getMethods() != null) {
            for (MethodSignature method : classSignature.getMethods()) {
                addIgnored(ignoredTests, className + "." + method.getName(), METHOD_SCOPE, method.getAnnotations());
            }
        }
        return ignoredTests;
    }

    private static void addIgnored(Set<IgnoredTest> ignoredTests, String testName, String scope, List<AnnotationInfo> annotations) {
        // Null annotation lists are skipped, as the caller skips a null method list.
        if (annotations == null) {
            return;
        }
        for (AnnotationInfo annotation : annotations) {
            String annotationClass = annotation.getClassName();
            // TestNG counts only when enabled is exactly Boolean.FALSE, so a missing enabled value
            // or true leaves the method in. For example, @Test(enabled = false) on run() of
            // com.x.T gives "com.x.T.run", "method", "@org.testng.annotations.Test".
            boolean ignored = IGNORE_ANNOTATIONS.contains(annotationClass)
                    || (TESTNG_TEST_ANNOTATION.equals(annotationClass) && Boolean.FALSE.equals(annotation.getSimpleValues().get("enabled")));
            if (ignored) {
                // The reason is the annotation's "value" as text, or null when it has none.
                Object reason = annotation.getSimpleValues().get("value");
                ignoredTests.add(createCustomerIgnoredTest(testName, scope, "@" + annotationClass, reason != null ? reason.toString() : null));
            }
        }
    }
}
