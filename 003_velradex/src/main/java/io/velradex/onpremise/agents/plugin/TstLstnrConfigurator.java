/*
 * Attaches the test listener to the test tasks named in the extension's test-tasks-and-stages map.
 * At configuration time configure() walks the map keys, resolves each to a task of this project
 * and, when it matches, registers a doFirst action and optionally disables up-to-date checks. At
 * execution time that action runs a TstListnrTask, whose results land in the extension, then
 * rebuilds the task's JVM arguments and adds the agent's system properties.
 */
package io.velradex.onpremise.agents.plugin;

import io.velradex.onpremise.agents.infra.token.TokenValueFormatter;

import java.util.ArrayList;
import java.util.List;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;
import org.gradle.api.tasks.CacheableTask;
import org.gradle.process.JavaForkOptions;

@CacheableTask
public class TstLstnrConfigurator extends TaskConfigurator {
    private Logger logger = new GradleLogWrapper(Logging.getLogger(getClass()));

    private static final String LOG_SEPARATOR = "-------------------------------------------------";

    public TstLstnrConfigurator(Project project) {
        super(project);
    }

    @Override
    public boolean configure() {
        VelradexPluginExtension extension = (VelradexPluginExtension)project.getExtensions().getByName("velradex");
        // The logger is rebuilt once the extension is known, so verbosity and level follow the
        // extension's settings from here on.
        logger = new GradleLogWrapper(Logging.getLogger(getClass()), !extension.isLogPluginMinimal(), extension.getLogLevel());

        if (extension.isRunScanOnly()) {
            logger.info("VelraDex is in scan-only mode. Skipping test-listener configuration.");
        }
        else {
            boolean configured = false;
            if (extension.getTestTasksAndStages() != null) {
                logger.lifecycle("project '{}', start configuring of test tasks with test-listener", project.getName());
                for (String taskName : extension.getTestTasksAndStages().keySet()) {
                    // The call comes before || so every key is tried even after one has succeeded;
                    // the result is true if at least one task was configured.
                    configured = tryConfigureTask(taskName, extension) || configured;
                }
            }
            // Returns false when the map is null, empty, or matches no task; scan-only mode
            // instead falls through to true.
            return configured;
        }
        return true;
    }

    /**
     * Looks up the test task by its name without the project prefix and registers the test listener on it.
     *
     * @param projectAndTaskName   value to configure in test-tasks-and-stages parameter
     */
    protected boolean tryConfigureTask(String projectAndTaskName, VelradexPluginExtension extension) {
        // A key such as ':app:test' is reduced to 'test' and looked up only in this project;
        // isConfigurationDefined then rejects it unless the key uses this project's path or is the
        // plain name.
        final String pureTaskName = TestStageResolver.extractTestTaskName(projectAndTaskName);
        final Task testTask = lookupTask(project, pureTaskName);
        // A missing task gives false here, so testTask is non-null whenever the branch below runs.
        final boolean isConfigurationDefined = TestStageResolver.isConfigurationDefined(extension.getTestTasksAndStages(), project.getPath(), testTask);
        if(isConfigurationDefined) {
            if (!extension.isUseGradleCache()) {
                logger.lifecycle("project '{}', task '{}': useGradleCache is 'false', Gradle cache will NOT be used for test listener", project.getName(), projectAndTaskName);
                // The closure answers false, so Gradle treats the test outputs as stale and runs
                // the tests, letting the listener attach on each build.
                testTask.getOutputs().upToDateWhen(taskIsNotUpToDateClosure);
            } else {
                logger.lifecycle("project '{}', task '{}': useGradleCache is 'true', Gradle cache MIGHT BE used for test listener", project.getName(), projectAndTaskName);
            }

            // The listener goal and JVM changes run only when the test task itself executes, not
            // while the build is being configured.
            testTask.doFirst(
                    new Action<Task>() {
                        @Override
                        public void execute(Task testTask) {
                            applyTestLstnrToTask(testTask, project);
                        }
                    }
            );
        }
        else{
            logger.warn("Provided test-task:'{}' not found in project:'{}', test listener will not be applied", projectAndTaskName, project.getName());
        }
        return isConfigurationDefined;
    }

    /**
     * this is the internal function that actually alters the test task by adding test listener params.
     *
     * @param task      the test task to alter
     * @param project   the test task's project
     */
    protected void applyTestLstnrToTask(Task task, Project project) {
        // Read again at execution time because an earlier goal may have set velradexDisabled.
        VelradexPluginExtension velradexPluginExtension = getVelradexPluginExtension();
        if (velradexPluginExtension.isVelradexDisabled()) {
            logger.lifecycle("skip VELRADEX integration: test-listener will not run");
            return;
        }
        // A fresh goal per run carries this task's name, which it uses to set the current test
        // stage before its parameters are built.
        TstListnrTask tstLsnrTask = new TstListnrTask(velradexPluginExtension, task.getName());
        if (!tstLsnrTask.execute()) {
            logger.lifecycle("project:'{}', test-task:'{}', test listener was not added", project.getName(), task.getName());
            return;
        }

        // Only tasks implementing JavaForkOptions expose JVM arguments and system properties, so
        // other task types run without the listener.
        if (task instanceof JavaForkOptions) {
            logger.debug("project:'{}', test-task:'{}', adding test-listener to jvm args ...", project.getName(), task.getName());
            JavaForkOptions castTask = (JavaForkOptions) task;

            logger.lifecycle(LOG_SEPARATOR);
            logger.lifecycle("test-task '{}' - jvmArgs before:'{}'", task.getName(), TokenValueFormatter.truncateTokenInArgs(castTask.getAllJvmArgs()));
            logger.lifecycle("test-task '{}' - jvmArgs from task before:'{}'", task.getName(), TokenValueFormatter.truncateTokenInArgs(castTask.getJvmArgs()));

            List<String> jvmArgs = buildJvmArgs(velradexPluginExtension, castTask);
            GradleApiWrapper.setJvmArgs(velradexPluginExtension, castTask, jvmArgs);

            // the agent parameters are passed to the forked jvm as system properties
            castTask.systemProperties(velradexPluginExtension.getJavaAgentJvmParams());

            logger.lifecycle(LOG_SEPARATOR);
            logger.lifecycle("test-task '{}' - updated jvmArgs:{}", task.getName(), TokenValueFormatter.truncateTokenInArgs(castTask.getAllJvmArgs()));
            logger.lifecycle(LOG_SEPARATOR);
        }
        else {
            // Task is not aware of jvmArgs()
            logger.lifecycle("project:'{}', test-task:'{}', test listener was not added, the task does not implement JavaForkOptions (the actual type is: '{}')",
                    project.getName(), task.getName(), task.getClass().getName());

        }
    }

    private VelradexPluginExtension getVelradexPluginExtension() {
        return (VelradexPluginExtension) project.getExtensions().getByName("velradex");
    }

    /**
     * Order is agent argument, extra agent JVM params, then the task's own jvmArgs, so with extras
     * ['-Xmx1g'] and task args ['-ea'] the result is [agentArg, '-Xmx1g', '-ea'].
     */
    private List<String> buildJvmArgs(VelradexPluginExtension velradex, JavaForkOptions javaForkOptions) {
        List<String> jvmArgs = new ArrayList<String>();
        jvmArgs.add(velradex.getJavaAgentArg());
        if (velradex.getJavaAgentExtraJvmParams() != null) {
            jvmArgs.addAll(velradex.getJavaAgentExtraJvmParams());
        }
        List<String> taskJvmArgs = javaForkOptions.getJvmArgs();
        if (taskJvmArgs != null) {
            jvmArgs.addAll(taskJvmArgs);
        }

        List<String> allJvmArgs = javaForkOptions.getAllJvmArgs();

        // if jmockit agent is on task allJvmArgs but not on the task's own jvmArgs, append it
        String jmockitArgFromAllJvmArgs = getJmockitAgentArg(allJvmArgs);
        String jmockitArgFromTaskJvmArgs = getJmockitAgentArg(taskJvmArgs);
        // getAllJvmArgs can hold arguments the task does not list in jvmArgs; a jmockit agent
        // found only there is appended after all other entries, while one already in the task's
        // jvmArgs is already in the list and is not added again.
        if (jmockitArgFromAllJvmArgs != null && jmockitArgFromTaskJvmArgs == null) {
            jvmArgs.add(jmockitArgFromAllJvmArgs);
        }

        return jvmArgs;
    }

    /**
     * Returns the first argument containing both 'jmockit' and 'javaagent' anywhere in it, or null
     * for a null list or no match.
     */
    private String getJmockitAgentArg(List<String> taskArgs) {
        if (taskArgs == null) {
            return null;
        }
        for (String arg : taskArgs) {
            if (arg.contains("jmockit") && arg.contains("javaagent")) {
                return arg;
            }
        }
        return null;
    }

}
