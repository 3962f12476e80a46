/*
 * Maps each test framework to the annotation that marks its tests, the one that marks skipped
 * tests, and every annotation that may mark a test, and supports lookup from a framework or back
 * from an annotation class name. The static framework lookups all go through valueOf, which scans
 * the constants in declaration order and yields null when nothing matches.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.onpremise.agents.testevents.TestFramework;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public enum TestFrameworkMeta {

    JUnit4(TestFramework.JUnit4,
            TestAnnotation.JUNIT4_TEST,
            TestAnnotation.JUNIT4_IGNORE,
            Collections.unmodifiableList(Arrays.asList(TestAnnotation.JUNIT4_TEST,
                                                       TestAnnotation.JUNIT4_THEORY))),
    JUnit5(TestFramework.JUnit5,
            TestAnnotation.JUNIT5_TEST,
            TestAnnotation.JUNIT5_DISABLED,
            Collections.unmodifiableList(Arrays.asList(TestAnnotation.JUNIT5_TEST))),
    /**
     * TestNG is given its test annotation for the ignore role as well, so both getters return the
     * same value for it.
     */
    TestNG(TestFramework.TestNG,
            TestAnnotation.TESTNG_TEST,
            TestAnnotation.TESTNG_TEST,
            Collections.unmodifiableList(Arrays.asList(TestAnnotation.TESTNG_TEST)));

    private final TestFramework framework;
    private final TestAnnotation testAnnotation;
    private final TestAnnotation ignoreAnnotation;
    /**
     * Holds the primary test annotation plus alternatives; for JUnit4 that is test and theory, so
     * detectFramework recognises either one as JUnit4.
     */
    private final Collection<TestAnnotation> possibleTestAnnotations;

    private TestFrameworkMeta(TestFramework framework, TestAnnotation testAnnotation, TestAnnotation ignoreAnnotation, Collection<TestAnnotation> possibleTestAnnotations) {
        this.framework = framework;
        this.testAnnotation = testAnnotation;
        this.ignoreAnnotation = ignoreAnnotation;
        this.possibleTestAnnotations = possibleTestAnnotations;
    }

    public TestFramework getTestFramework() {
        return framework;
    }

    public TestAnnotation getTestAnnotation() {
        return testAnnotation;
    }

    public TestAnnotation getIgnoreAnnotation() {
        return ignoreAnnotation;
    }

    public Collection<TestAnnotation> getPossibleTestAnnotations() {
        return possibleTestAnnotations;
    }

    static public TestAnnotation getTestAnnotation(TestFramework framework) {
        TestFrameworkMeta meta = valueOf(framework);
        return meta != null ? meta.getTestAnnotation() : null;
    }

    static public Collection<TestAnnotation> getPossibleTestAnnotations(TestFramework framework) {
        TestFrameworkMeta meta = valueOf(framework);
        // An unknown framework gives an empty set rather than null, so callers can iterate the
        // result without a null check.
        return meta != null ? meta.getPossibleTestAnnotations() : Collections.emptySet();
    }

    static public TestAnnotation getIgnoreAnnotation(TestFramework framework) {
        TestFrameworkMeta meta = valueOf(framework);
        return meta != null ? meta.getIgnoreAnnotation() : null;
    }

    /**
     * A null or unmatched framework matches no constant, and the loop falls through to return
     * null.
     */
    static public TestFrameworkMeta valueOf(TestFramework framework) {
        for(TestFrameworkMeta val : values()) {
            if (val.framework.equals(framework))
                return val;
        }

        return null;
    }

    static public TestFramework detectFramework(String testAnnotation) {
        for(TestFrameworkMeta val : values()) {
            for(TestAnnotation possibleTestAnnotation : val.possibleTestAnnotations) {
                // Compares exact class name strings; the first match in declaration order wins,
                // and an unmatched name yields null.
                if (possibleTestAnnotation.getClassName().equals(testAnnotation))
                    return val.framework;
            }
        }

        return null;
    }

}
