package io.velradex.onpremise.agents.commons;

public class TestStageUtils {
    public static final String UNIT_TESTS_STAGE = "Unit Tests";

    /**
     * The default stage "Unit Tests" (any case); an empty stage counts as the default.
     */
    public static boolean isUnitTestsStage(String testStage) {
        // Trimmed before comparing, so " unit tests " and a blank string both count as the default
        // stage.
        return testStage == null || testStage.trim().isEmpty() || UNIT_TESTS_STAGE.equalsIgnoreCase(testStage.trim());
    }
}
