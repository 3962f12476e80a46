/*
 * Holds the plugin's shared constants: the extension name under which the plugin's settings are
 * looked up, and the known test task names, each paired with the stage label used for it.
 */
package io.velradex.onpremise.agents.plugin;

import java.beans.ConstructorProperties;

/**
 * Constants used during plugin execution
 */
public class Constants {

    public static final String PLUGIN_EXTENSION_NAME = "velradex";
    
    public static final String JUNIT_PLATFORM_TEST_TASK = "junitPlatformTest";
    public static final String INTEGRATION_TEST_TASK = "integrationTest";
    public static final String UNIT_TESTS_STAGE = "Unit Tests";
    public static final String INTEGRATION_TESTS_STAGE = "Integration Tests";
    public static final String JMOCKIT = "jmockit";
    public static final String JAVA_AGENT = "javaagent";

    /**
     * "test" and "junitPlatformTest" both map to the Unit Tests stage, while "integrationTest"
     * maps to the Integration Tests stage.
     */
    public static final TestTaskInfo[] DEFAULT_TEST_TASK_STAGES = {new TestTaskInfo("test", UNIT_TESTS_STAGE),
    															   new TestTaskInfo(JUNIT_PLATFORM_TEST_TASK, UNIT_TESTS_STAGE),
    															   new TestTaskInfo(INTEGRATION_TEST_TASK, INTEGRATION_TESTS_STAGE)};

    @Deprecated
    public static final String[] DEFAULT_TEST_TASKS = {"test", "junitPlatformTest", "integrationTest"};

    public static class TestTaskInfo {
        String taskName;
        String testStage;

        /**
         * ConstructorProperties tells java.beans tooling which property each constructor argument
         * fills, so an instance can be rebuilt from its taskName and testStage values.
         */
        @ConstructorProperties({"taskName", "testStage"})
        public TestTaskInfo(String taskName, String testStage) {
            this.taskName = taskName;
            this.testStage = testStage;
        }
    }
}
