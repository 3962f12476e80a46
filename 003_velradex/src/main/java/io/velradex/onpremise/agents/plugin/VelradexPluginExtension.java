/*
 * Holds the Velradex Gradle plugin's settings and their defaults, with Lombok generating the plain
 * accessors and the class defining the ones that need extra logic. The constructor marks the
 * lifecycle's exec data as being in the init stage and fills testTasksAndStages from the Constants
 * defaults. The testStage, testTasks and testTasksAndStages setters then rewrite that
 * task-to-stage map, and updateCurrentTestStage later reads it to resolve the stage for one task.
 * The order of calls matters: setTestStage rewrites every key already in the map, including keys
 * the user supplied.
 */
package io.velradex.onpremise.agents.plugin;

import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.ExecutionStage;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.ToString;
import org.gradle.api.Project;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

/**
 * This is a container class to keep all the attributes and default values of Velradex Gradle plugin.
 */

@Data
@ToString
@SuppressWarnings("WeakerAccess")
public class VelradexPluginExtension {

    /**
     * Replaced by setLogPluginMinimal, so messages logged before that setter runs go through this
     * default wrapper.
     */
    private Logger logger = new GradleLogWrapper(Logging.getLogger(getClass()));
    private Project project;


    /* properties for onpremise */
    private String token;
    private String tokenFile;
    private String customerid;
    private String server;
    private String proxy;
    private String workspacepath;
    /**
     * Defaults to false, so no build session id is created unless the user turns this on.
     */
    private boolean createBuildSessionId = false;
    private String buildSessionId;
    private String buildSessionIdFile;
    private String appName;
    private String moduleName;
    private String environment;
    private String branch;
    private String build;
    private String packagesIncluded;
    private String packagesExcluded;
    //PR scanning support
    private boolean createPRBuildSessionId;
    private String repositoryUrl;
    private int pullRequestNumber;
    private String latestCommit;
    private String targetBranch;
    private String filesIncluded;
    private String filesExcluded;
    private boolean recursive = true;
    private boolean logEnabled = true;

    private boolean logPluginMinimal;

    private String logLevel = "info";
    private boolean logToFile = false;
    private String logFolder = "logs";
    private boolean logToConsole = false;

    //java args
    private String javaPath = "java";

    //scanner args
    private String filesStorage;
    private String buildScanTaskName;
    /**
     * Starts as an empty list rather than null, so callers can add locations without a null check.
     */
    private List<String> classesLocations = new ArrayList<>();
    private Map<String, Object> metadata;

    //velradex jvm params
    private Map<String, ?> velradexJvmParams;

    private String overrideMetaJsonPath;

    private boolean includeResources = false;
    private boolean includeTokenResource = true;
    private boolean includeConfigLambdaResource = false;

    //tagging
    @Deprecated
    private String testStage;

    private String labId;
    private boolean createExecutionId = true;

    private boolean runScanOnly = false;

    private boolean runTestOnly = false;

    private boolean runFunctionalTests = false;

    //build plugin arguments
    private boolean buildScanCached = false;
    private String buildScannerJar;
    private boolean enableNoneZeroErrorCode;
    private String buildScannerPackagesincluded;
    private String buildScannerPackagesexcluded;
    private Map<String, ?> buildScannerParams;
    private boolean buildScannerIgnoreLogEnabled;

    //test listener args
    private boolean testListenerEnabled = true;
    private String testListenerJar;
    private String testListenerPath;
    private String testListenerConfigFile;
    private Map<String, ?> testListenerJvmParams;
    private String classLoadersExcluded;
    private boolean testListenerIgnoreLogEnabled;

    //test args
    private String javaAgentArg;
    private Map<String, String> javaAgentJvmParams;
    private List<String> javaAgentExtraJvmParams;

    //collectors
    private String collectorUrl;
    private  boolean useGradleCache = false;


    // Test tasks and stages info
    @Deprecated
    private List<String> testTasks;
    @Deprecated
    private boolean tasksAndStagesValueWasSet = false;
    private Map<String, String> testTasksAndStages;

    // Process-related info
    private String currentTestStage; // the stage assigned to the current test task
    private String testProjectId;
    private String targetTestProjectId;

    private boolean velradexDisabled = false;

    // Android: the product flavor whose debug variant is instrumented; empty for no flavor
    private String androidProductFlavor = "";

    public VelradexPluginExtension(Project project){
        this.project = project;
        // getExecData reads from BuildLifeCycle, not from a field of this object, so creating an
        // extension resets that stage to init.
        getExecData().setExecStage(ExecutionStage.init);
        // Filling the map here means it is non-null before any setter runs; the deprecated
        // testStage setter can only rewrite keys that already exist.
        initDefaultTestTasksAndStages();
    }

    public PluginExecData getExecData() {
        return BuildLifeCycle.getExecData();
    }

    public void setDefaultWorkspacepathIfNull(){
        if (workspacepath == null) {
            // Only null triggers the default, the absolute project directory; an empty string is
            // kept as given.
            workspacepath = project.getProjectDir().getAbsolutePath();
            logger.info("Setting the default workspacepath:'{}'", workspacepath);
        }
        else {
            logger.info("Using provided workspacepath:'{}'", workspacepath);
        }
    }

    // This setter is DEPRECATED
    @Deprecated
    public void setTestStage(String testStage){
        this.testStage = testStage;
        // The setter ignores whether testStage is empty; an empty value makes every task fall back
        // to "Unit Tests".
        logger.lifecycle("Deprecated property 'testStage' is used; if the property 'testTasksAndStages' is not defined, the same  test stage '{}' will be applied to all default test-tasks", testStage);
        setDeprecatedDefaultTestStageForAllTasks();
    }

    // This setter is DEPRECATED
    @Deprecated
    public void setTestTasks(List<String> testTasks) {
        this.testTasks = testTasks;
        updateTestTasksAndStages();
    }

    // -- The property testTasksAndStages ---------------
    public void setTestTasksAndStages(Map<String, String> testTasksAndStages) {
        this.testTasksAndStages = testTasksAndStages;
        // The flag is set even when the given map is null or empty, which stops a later testTasks
        // list from rebuilding the map.
        this.tasksAndStagesValueWasSet = true;
        updateTestTasksAndStages();
    }

    public void updateCurrentTestStage(String testTaskName){
        // The resolver takes the whole map, the Gradle project path and the task name; its result
        // is stored as is, even when it is empty.
        String currentTestStage = TestStageResolver.resolveTestStageForProjectAndTask(getTestTasksAndStages(), project.getPath(), testTaskName);

        setCurrentTestStage(currentTestStage);

        if (StringUtils.isNotEmpty(currentTestStage)) {
            logger.lifecycle("Current testStage was set to '{}', task:'{}'", currentTestStage, testTaskName);
        }
        else {
            logger.lifecycle("Undefined test stage for task '{}'", testTaskName );
        }
    }

    private void updateTestTasksAndStages(){
        // Case one: neither input is present, so the map from the constructor or the last setter
        // stays in place. Case two: only the deprecated list was used, so the map is rebuilt from
        // it. Otherwise the map that was provided is kept.
        if (!isTestTasksAndStagesProvided() && !isTestTasksProvided()) {
            logger.lifecycle("Using the default 'testTasksAndStages':{}", testTasksAndStages);
        }
        else if (isTestTasksProvided() && !tasksAndStagesValueWasSet) {
            initTestTasksByDeprecatedTestTasks();
        }
        else {
            logger.lifecycle("Using provided 'testTasksAndStages':'{}'", testTasksAndStages);
        }
    }

    private void initDefaultTestTasksAndStages() {
        testTasksAndStages = new HashMap<>();
        // If two default entries share a task name, the later entry overwrites the earlier one.
        for (Constants.TestTaskInfo entry : Constants.DEFAULT_TEST_TASK_STAGES) {
            testTasksAndStages.put(entry.taskName, entry.testStage);
        }

        logger.debug("Set the default 'testTasksAndStages':{}", testTasksAndStages);
    }

    private boolean isTestTasksAndStagesProvided() {
        return testTasksAndStages != null && !testTasksAndStages.isEmpty();
    }
    // -----------------------------------------------------

    @Deprecated
    private void setDeprecatedDefaultTestStageForAllTasks() {
        if (testTasksAndStages != null) {
            for (String taskName : testTasksAndStages.keySet()) {
                // Only existing keys are put again, so the key set never changes while it is being
                // iterated.
                testTasksAndStages.put(taskName, getDepreactedDefaultTestStage());
            }

            logger.lifecycle("The default test-stage '{}' was assigned to all test-tasks - 'testTasksAndStages':{}", getDepreactedDefaultTestStage(), testTasksAndStages);
        }
    }

    @Deprecated
    private void initTestTasksByDeprecatedTestTasks(){
        testTasksAndStages = new HashMap<>();
        // testTasks is non-empty here, because the only caller checks isTestTasksProvided first. A
        // task name listed twice collapses into one entry.
        for (String task : testTasks) {
            testTasksAndStages.put(task, getDepreactedDefaultTestStage());
        }

        logger.lifecycle("Deprecated property 'testTasks' is used; the property 'testTasksAndStages' should be used instead; all provided tests tasks are attached to the test stage '{}': {}", getDepreactedDefaultTestStage(), testTasksAndStages);
    }

    @Deprecated
    private String getDepreactedDefaultTestStage() {
        if (isDeprecatedTestStageProvided()) {
            return testStage;
        }

        // This fallback applies when testStage is null or empty, e.g. setTestTasks(["test"]) with
        // no testStage gives {test=Unit Tests}.
        return "Unit Tests";
    }

    @Deprecated
    private boolean isTestTasksProvided() {
        return testTasks != null && !testTasks.isEmpty();
    }

    @Deprecated
    private boolean isDeprecatedTestStageProvided() {
        return StringUtils.isNotEmpty(testStage);
    }

    public void setLogPluginMinimal(boolean logPluginMinimal){
        this.logPluginMinimal = logPluginMinimal;
        // The wrapper takes logLevel as it is when this setter runs, so a logLevel set afterwards
        // does not reach it; the second argument turns output off when minimal logging is
        // requested.
        logger = new GradleLogWrapper(Logging.getLogger(getClass()), !logPluginMinimal, getLogLevel());
    }


    /**
     * Get the 'Velradex params map' value defined by name. If no value is defined, the default value is returned.
     *
     * @param name         name of parameter
     * @param defaultValue value to return if parameter is null
     */
    public Object getConfiguredVelradexJvmParam(String name, String defaultValue) {
        // A missing map, a missing key and a key mapped to null all return defaultValue.
        Object valueSet =  (velradexJvmParams != null) ? velradexJvmParams.get(name) : null;
        return valueSet == null ? defaultValue : valueSet;
    }

    /**
     * Default implementation for build if nothing was provided by client
     */
    public String getBuild(){
        // On the first read with no build set, build gets the current epoch milliseconds and keeps
        // that value for later reads. When createPRBuildSessionId is true, an unset build stays
        // null.
        if ((build == null) && !createPRBuildSessionId){
            build = String.valueOf(new Date().getTime());
        }

        return build;
    }


}
