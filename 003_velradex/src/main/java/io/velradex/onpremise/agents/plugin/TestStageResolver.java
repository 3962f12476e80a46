/*
 * Maps Gradle test tasks to test-stage names using a map whose keys are either a plain task name
 * or a task name qualified by its project path, with the qualified key taking priority.
 */
package io.velradex.onpremise.agents.plugin;

import java.util.Map;

import org.gradle.api.Task;

public class TestStageResolver {

    private static final String PROJECT_PATH_SEPARATOR = ":";

    /**
     * For project ':app' and task 'test' it tries ':app:test', then 'test'; for the root project
     * ':' it tries ':test', then 'test'; if nothing matches, the stage is 'Unit Tests'.
     */
    static String resolveTestStageForProjectAndTask(Map<String, String> testTasksAndStages, String projectPath, String testTaskName) {
        CharSequence currentTestStageCharSequence = isRootGradleProject(projectPath)
                ? getTestStageForRootProject(testTasksAndStages, testTaskName)
                : getTestStageForSubprojectProject(testTasksAndStages, projectPath, testTaskName);

        if (currentTestStageCharSequence == null) {
            // fallback to test task entry
            currentTestStageCharSequence = testTasksAndStages.get(testTaskName);
        }

        return currentTestStageCharSequence != null ? currentTestStageCharSequence.toString() : "Unit Tests";
    }

    /**
     * Keeps the text after the last colon, so ':app:test' gives 'test'; a name without a colon,
     * null, or empty comes back unchanged.
     */
    static String extractTestTaskName(String projectAndTaskName) {
        if (projectAndTaskName == null || projectAndTaskName.isEmpty()) {
            return projectAndTaskName;
        }
        int lastColon = projectAndTaskName.lastIndexOf(':');
        if (lastColon == -1) {
            return projectAndTaskName;
        }
        else {
            return projectAndTaskName.substring(lastColon + 1);
        }
    }

    private static boolean isRootGradleProject(String projectPath) {
        // Gradle gives the root project the path ':', so only that exact string is treated as
        // root.
        return PROJECT_PATH_SEPARATOR.equals(projectPath);
    }

    private static CharSequence getTestStageForRootProject(Map<String, String> testTasksAndStages, String testTaskName) {
        final String testStageWithColonTaskName = testTasksAndStages.get(PROJECT_PATH_SEPARATOR + testTaskName);
        if (testStageWithColonTaskName == null) {
            // fallback to the plain test task name
            return testTasksAndStages.get(testTaskName);
        }
        else {
            return testStageWithColonTaskName;
        }
    }

    private static CharSequence getTestStageForSubprojectProject(Map<String, String> testTasksAndStages, String projectPath, String testTaskName) {
        final String testStageForSubproject = testTasksAndStages.get(projectPath + PROJECT_PATH_SEPARATOR + testTaskName);
        if (testStageForSubproject == null) {
            // fallback to the plain test task name
            return testTasksAndStages.get(testTaskName);
        }
        else {
            return testStageForSubproject;
        }
    }

    /**
     * Null when the task was not found, so the answer is false. For the root project the qualified
     * key is ":task", the same form the resolver accepts.
     */
    public static boolean isConfigurationDefined(Map<String, String> testTasksAndStages, String projectPath, Task testTask) {
        if (testTask == null) {
            return false;
        }

        final String testTaskName = testTask.getName();

        // For subproject ':app' and task 'test' this checks ':app:test', then 'test'; a key
        // qualified with another project's path does not count for this project.
        return testTasksAndStages.containsKey((isRootGradleProject(projectPath) ? "" : projectPath) + PROJECT_PATH_SEPARATOR + testTaskName)
                || testTasksAndStages.containsKey(testTaskName);
    }
}
