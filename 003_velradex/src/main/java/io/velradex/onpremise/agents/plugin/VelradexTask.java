/*
 * Base for the plugin's goals: it adapts the Gradle extension to the engine's PluginGoal interface
 * and decides whether a goal runs. execute() checks the shared execution stage from
 * BuildLifeCycle, runs the subclass's executePluginGoal only in the init or initOk stage, and
 * marks the extension disabled if the stage turns to initFailed. Goal parameters are copied from
 * the extension once, lazily, in getParams, and locateFile resolves relative agent paths against
 * the project and its parents.
 */
package io.velradex.onpremise.agents.plugin;

import io.velradex.onpremise.agents.infra.types.ModuleDependencies;
import io.velradex.plugins.engine.api.ExecutionStage;
import io.velradex.plugins.engine.api.PluginEngine;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.PluginParameters;
import io.velradex.plugins.engine.api.PluginType;
import io.velradex.plugins.engine.api.ProjectDescriptor;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.procsexecutor.PluginEngineHandler;
import io.velradex.plugins.engine.utils.FilesStorageGoalHelper;

import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.Data;

import org.gradle.api.Project;
import org.gradle.api.logging.Logger;

@Data
public abstract class VelradexTask implements PluginGoal {
    private VelradexPluginExtension extension;

    /**
     * Each goal gets its own engine handler unless a generated setter replaces it.
     */
    private PluginEngine pluginEngine = new PluginEngineHandler();

    /**
     * Stays null until getParams builds it.
     */
    private PluginParameters params;

    public boolean execute() {
        try {
            // The stage comes from execution data shared by all goals, so a failure recorded by an
            // earlier goal makes later goals skip.
            switch (getExecData().getExecStage()) {
                case init:
                case initOk:
                    final boolean execResult = executePluginGoal();
                    // The stage is read again after the goal because the goal itself can move it
                    // to initFailed; disabling the extension then makes the test-listener action
                    // return early.
                    if (getExecData().getExecStage() == ExecutionStage.initFailed) {
                        getLogger().info("skip VELRADEX integration: failed to initialize");
                        getExtension().setVelradexDisabled(true);
                    }
                    return execResult;
                // Any other stage, including initFailed, skips the goal and falls through to
                // return false.
                default:
                    getLogger().info("skip VELRADEX integration");
            }
        }
        catch (Exception e){
            // catch all, the build must not be interrupted
            getLogger().error("Failed to execute goal '{}'; proceed build", getName(), e);
        }
        // Reached on a skipped stage or after an exception; exceptions from the goal or from
        // reading the stage are logged with the goal name and turned into false rather than
        // failing the build.
        return false;
    }

    public VelradexTask(VelradexPluginExtension extension) {
        this.extension = extension;
    }

    @Override
    public String getBuildToolVersion() {
        return getExtension().getProject().getGradle().getGradleVersion();
    }

    @Override
    public PluginType getPluginType() {
        return PluginType.gradle;
    }

    @Override
    synchronized public PluginParameters getParams() {
        // Synchronized so concurrent callers build the parameters once; params is assigned before
        // initParams because initParams fills the object through the field. Values are a snapshot
        // of the extension at the first call, so later extension changes are not seen.
        if (params == null) {
            params = new PluginParameters();
            initParams();
        }
        return params;
    }

    /**
     * Copies the extension settings into the general, build-scanner and test-listener parameter
     * groups; a subclass can override it to change what the goal receives.
     */
    protected void initParams() {
        params.getGeneralParams().setToken(extension.getToken());
        params.getGeneralParams().setTokenFile(extension.getTokenFile());
        params.getGeneralParams().setCustomerId(extension.getCustomerid());
        params.getGeneralParams().setServer(extension.getServer());
        params.getGeneralParams().setProxy(extension.getProxy());
        params.getGeneralParams().setWorkspacepath(extension.getWorkspacepath());
        params.getGeneralParams().setCreateBuildSessionId(extension.isCreateBuildSessionId());
        params.getGeneralParams().setBuildSessionId(extension.getBuildSessionId());
        params.getGeneralParams().setBuildSessionIdFile(extension.getBuildSessionIdFile());
        params.getGeneralParams().setAppName(extension.getAppName());
        params.getGeneralParams().setEnvironment(extension.getEnvironment());
        params.getGeneralParams().setBranch(extension.getBranch());
        params.getGeneralParams().setBuild(extension.getBuild());
        params.getGeneralParams().setPackagesIncluded(extension.getPackagesIncluded());
        params.getGeneralParams().setPackagesExcluded(extension.getPackagesExcluded());
        params.getGeneralParams().setCreatePRBuildSessionId(extension.isCreatePRBuildSessionId());
        params.getGeneralParams().setRepositoryUrl(extension.getRepositoryUrl());
        params.getGeneralParams().setPullRequestNumber(extension.getPullRequestNumber());
        params.getGeneralParams().setLatestCommit(extension.getLatestCommit());
        params.getGeneralParams().setTargetBranch(extension.getTargetBranch());
        params.getGeneralParams().setFilesincluded(extension.getFilesIncluded());
        params.getGeneralParams().setFilesexcluded(extension.getFilesExcluded());
        params.getGeneralParams().setRecursive(extension.isRecursive());
        params.getGeneralParams().setLogEnabled(extension.isLogEnabled());
        params.getGeneralParams().setLogPluginMinimal(extension.isLogPluginMinimal());
        params.getGeneralParams().setLogLevel(extension.getLogLevel());
        params.getGeneralParams().setLogToFile(extension.isLogToFile());
        params.getGeneralParams().setLogFolder(extension.getLogFolder());
        params.getGeneralParams().setLogToConsole(extension.isLogToConsole());
        params.getGeneralParams().setJavaPath(extension.getJavaPath());
        // The files-storage value goes through FilesStorageGoalHelper, with this goal passed
        // along, instead of being copied as is.
        params.getGeneralParams().setFilesStorage(FilesStorageGoalHelper.normalizeFilesStorage(this, extension.getFilesStorage()));
        params.getGeneralParams().setMetadata(extension.getMetadata());
        params.getGeneralParams().setVelradexJvmParams(extension.getVelradexJvmParams());
        params.getGeneralParams().setOverrideMetaJsonPath(extension.getOverrideMetaJsonPath());
        params.getGeneralParams().setIncludeResources(extension.isIncludeResources());
        params.getGeneralParams().setIncludeTokenResource(extension.isIncludeTokenResource());
        params.getGeneralParams().setBuildScannerJar(extension.getBuildScannerJar());
        params.getGeneralParams().setTestListenerJar(extension.getTestListenerJar());
        // The test stage is read from the extension at this moment, which is why callers set it
        // before the first getParams call.
        params.getGeneralParams().setTestStage(extension.getCurrentTestStage());
        params.getGeneralParams().setLabId(extension.getLabId());
        params.getGeneralParams().setCreateExecutionId(extension.isCreateExecutionId());
        params.getGeneralParams().setRunScanOnly(extension.isRunScanOnly());
        params.getGeneralParams().setRunTestOnly(extension.isRunTestOnly());
        params.getGeneralParams().setRunFunctionalTests(extension.isRunFunctionalTests());
        params.getGeneralParams().setBuildScanCached(extension.isBuildScanCached());
        params.getGeneralParams().setCollectorUrl(extension.getCollectorUrl());
        params.getGeneralParams().setIncludeConfigLambdaResource(extension.isIncludeConfigLambdaResource());

        params.getBldScanrParams().setEnableNoneZeroErrorCode(extension.isEnableNoneZeroErrorCode());
        params.getBldScanrParams().setBuildScannerPackagesincluded(extension.getBuildScannerPackagesincluded());
        params.getBldScanrParams().setBuildScannerPackagesexcluded(extension.getBuildScannerPackagesexcluded());
        params.getBldScanrParams().setBuildScannerParams(extension.getBuildScannerParams());
        params.getBldScanrParams().setBuildScannerIgnoreLogEnabled(extension.isBuildScannerIgnoreLogEnabled());

        params.getTstListnrParams().setTestListenerEnabled(extension.isTestListenerEnabled());
        params.getTstListnrParams().setTestListenerConfigFile(extension.getTestListenerConfigFile());
        params.getTstListnrParams().setTestListenerJvmParams(extension.getTestListenerJvmParams());
        params.getTstListnrParams().setClassLoadersExcluded(extension.getClassLoadersExcluded());
        params.getTstListnrParams().setTestListenerIgnoreLogEnabled(extension.isTestListenerIgnoreLogEnabled());

        params.getGeneralParams().setTestProjectId(extension.getTestProjectId());
        params.getGeneralParams().setTargetTestProjectId(extension.getTargetTestProjectId());

    }

    @Override
    public String getModuleName() {
        return extension.getProject().getName();
    }

    @Override
    public ProjectDescriptor getProjectDescriptor() {
        // Project data is collected anew on each call.
        return ProjectDataCollector.execute(extension);
    }

    @Override
    public ModuleDependencies getModuleDependencies() {
        ModuleDependencyHelper moduleDependencyHelper = new ModuleDependencyHelper(extension);
        return moduleDependencyHelper.getModuleDependencies();
    }

    @Override
    public void initGoalInternals() {
    }

    @Override
    public boolean postExecute() {
        // Default success; the test-listener goal overrides it to publish its results into the
        // extension.
        return true;
    }

    @Override
    public void onFailure() {
    }

    @Override
    public Logger getLogger() {
        return extension.getLogger();
    }

    protected PluginExecData getExecData(){
        // Execution data is held statically by BuildLifeCycle, so all goals share the same stage
        // and results.
        return BuildLifeCycle.getExecData();
    }

    protected abstract boolean executePluginGoal();

    @Override
    public String locateFile(String agentPathInput) {
        // Absolute paths come back unchanged; a relative path is tried against this project's
        // directory and then each parent's, returning the first file that exists, or null. For
        // input 'agents/tl.jar' in project ':app' living in '/ws/app' under root '/ws',
        // '/ws/app/agents/tl.jar' is tried before '/ws/agents/tl.jar'.
        if (agentPathInput == null){
            return null;
        }
        Path fileToLocatePath = Paths.get(agentPathInput);

        // absolute path
        if (fileToLocatePath.isAbsolute()){
            return agentPathInput;
        }
        // relative path
        Project project =  extension.getProject();
        // The walk ends after the root project, whose parent is null.
        while (project != null){
            Path pathRelatedToParentProjectDir = Paths.get(project.getProjectDir().toString(), agentPathInput);
            if (pathRelatedToParentProjectDir.toFile().exists()){
                getLogger().info("agent jar found in parent dir " + pathRelatedToParentProjectDir);
                return pathRelatedToParentProjectDir.toString();
            }
            project = project.getParent();
        }

        // not found relative to project or any of its parents
        getLogger().warn("failed to resolve agent path for the input relative path " + agentPathInput);
        return null;
    }

    @Override
    public String getSourceDirectory() {
        return null;
    }
}
