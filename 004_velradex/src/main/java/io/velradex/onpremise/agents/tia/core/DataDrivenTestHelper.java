package io.velradex.onpremise.agents.tia.core;

import lombok.experimental.UtilityClass;

/**
 * Names of data driven (parameterized) JUnit tests carry their parameters, e.g.
 * "com.x.MyTest.add[1: 2, 3]" or "com.x.MyTest.add(int, int)"; an exclusion applies to the test
 * method, so the parameter part is dropped.
 */
@UtilityClass
public class DataDrivenTestHelper {

    public static String normalizeJUnitExcludedTest(String testName) {
        if (testName == null) {
            return null;
        }
        int parametersStart = indexOfParameters(testName);
        // A result of -1 (no parameters) or 0 (the name starts with one) keeps the name unchanged.
        // The trim drops a space before the parameters, e.g. "com.x.MyTest.add [1]" gives
        // "com.x.MyTest.add".
        return parametersStart > 0 ? testName.substring(0, parametersStart).trim() : testName;
    }

    private static int indexOfParameters(String testName) {
        int bracket = testName.indexOf('[');
        int parenthesis = testName.indexOf('(');
        if (bracket < 0) {
            return parenthesis;
        }
        // The earlier of the two wins, e.g. "a(b[1])" is cut at the '(' at index 1.
        return parenthesis < 0 ? bracket : Math.min(bracket, parenthesis);
    }
}
