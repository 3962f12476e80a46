/*
 * Base flow for a plugin goal: execute sets up the goal and its project descriptor, runs plugin
 * initialization when the execution stage asks for it, and applies the module skip rules. It then
 * runs the metadata step and the subclass's executeGoal. A failure from any stage, including a
 * thrown error, ends in a failed result and a call to the goal's onFailure hook. The list of
 * skipped modules is static, so a module skipped once stays skipped for every later goal in the
 * same JVM.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.plugins.engine.api.PluginExecResult;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.ProjectDescriptor;
import io.velradex.plugins.engine.procsexecutor.PluginEngineHandler;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public abstract class ExecutePluginGoalProc extends PluginGoalProc {

	private static final ConsoleLogger CONSOLE_LOG = PluginEngineHandler.getConsoleLog();

	private static final String VELRADEX_SKIP_PROPERTY = "velradex.skip";

	@Getter @Setter
	private InitPluginExecutionProc initExecutionStep;

	@Getter @Setter
	private BuildProjectMetadataProc buildProjectMetaDataStep;

	// Names of modules already reported as skipped
	private static final List<String> skippedModules = new ArrayList<>();

	public ExecutePluginGoalProc(PluginGoal goal) {
		super(goal);
		this.initExecutionStep = new InitPluginExecutionProc(goal);
		this.buildProjectMetaDataStep = new BuildProjectMetadataProc(goal);
	}

	@Override
	public String getName() {
		return "ExecutePluginGoal";
	}

	@Override
	public void execute()  {
		try {
			getGoal().initGoalInternals();
			getExecData().initProjectDescriptor(getModuleName(), this.getGoal());
			getGoalLogger().debug("Setting sl-metadata agentVersion '{}'", getExecData().getProjectDescriptor(getGoal().getModuleName()).getPluginVersion());
			// The agent version is set from the descriptor before validation, so it is in place
			// even when initialization then fails.
			AgentIdentificationDataHolder.setAgentVersion(getExecData().getProjectDescriptor(getGoal().getModuleName()).getPluginVersion());
			if(isValidForExecution()){
				if (skipProject(this.getProjectDescriptor())) {
					setSuccess();
				} else {
					executeValidGoal();
				}
			}else{
				setResultFailure();
			}

		} catch (Throwable e) {
			setResultFailure(e);
		}
		if(!getResult().isOk()){
			handleExecutionError();
		}
	}

    public abstract PluginExecResult executeGoal();

	/**
	 * The return value of executeSubProc for the metadata step is not checked here. A successful
	 * goal becomes a failure if postExecute returns false, and a skipped goal counts as success.
	 * Otherwise the goal's error messages become this result's failure.
	 */
	protected void executeValidGoal(){
		getGoalLogger().info("Executing goal '{}'", getGoal().getName());
		executeSubProc(this.buildProjectMetaDataStep);
		PluginExecResult pluginGoalResult = executeGoal();
		if (pluginGoalResult.isOk()) {
			setSuccess();
			if (getGoal().postExecute()) {
				getGoalLogger().info("Successfully executed goal '{}' ", getGoal().getName());
			}else{
				getResult().setFailure("goal failed in post-execute");
			}
		} else if (pluginGoalResult.isSkipped()) {
            getGoalLogger().info("Skipped executed goal '{}' ", getGoal().getName());
            setSuccess();
        }else
			getResult().setFailure(pluginGoalResult.getErrorMsgs());
	}

	protected void handleExecutionError(){
		getGoal().onFailure();
	}

	/**
	 * Stage initOk proceeds without re-initializing, while initFailed and any other stage refuse.
	 * Stage init runs the initialization step now and records its outcome with setInitState.
	 */
	private boolean isValidForExecution(){
		switch(getExecData().getExecStage()) {
			case initOk: return true;
			case initFailed: return false;
			case init: return initPlugin();
			default: return false;
		}
	}

	private boolean initPlugin(){
		if(executeSubProc(this.initExecutionStep)){
			getExecData().setInitState(true);
			getGoal().getLogger().info("Initializing done");
			// Module dependencies are sent only when the system property
			// sl.featuresData.sendModuleDependencies is true. That procedure is run directly, and
			// its outcome does not change the true returned here.
			boolean sendModuleDependenciesEnabled = SystemPropertiesHelper.getBoolProperty("sl.featuresData.sendModuleDependencies", false);
			if(sendModuleDependenciesEnabled){
				CONSOLE_LOG.info("Executing SendModuleDependenciesProc.. ");
				SendModuleDependenciesProc sendModuleDependenciesProc = new SendModuleDependenciesProc(getGoal());
				sendModuleDependenciesProc.execute();
			}
			return true;
		} else {
			getExecData().setInitState(false);
			getGoal().getLogger().info("Initializing failed; errors:{}", getResult().getErrorMsgs());
			return false;
		}
	}
	
	
	/**
	 * Checks in order: a null descriptor, an already-skipped name, a listing in sl.modulesToSkip,
	 * then the project property velradex.skip. The last two add the name to the skipped list, so
	 * the message is logged only on the first match and later goals stop at the list check.
	 */
	private boolean skipProject(ProjectDescriptor projectDescriptor) {
		if (projectDescriptor == null) {
			return true;
		} else {
			if (skippedModules.contains(projectDescriptor.getProjectName())) {
				return true;
			}
		}
		
		if (addProjectToSkippedModulesIfNeeded(projectDescriptor.getProjectName())) {
			return true;
		}
		
		Properties properties = projectDescriptor.getProperties();
		if(properties != null) {
			String skip = properties.getProperty(VELRADEX_SKIP_PROPERTY);
			// Boolean.parseBoolean ignores case and yields false for null, so a missing property
			// means no skip.
			if(Boolean.parseBoolean(skip)) {
				skippedModules.add(projectDescriptor.getProjectName());
				CONSOLE_LOG.info("skip VELRADEX integration" + String.format(" for project '%s' with a property 'velradex.skip'='true'",
						projectDescriptor.getProjectName()));
				return true;
			}
		}
		
		return false;
	}

	/**
	 * The property is a comma-separated list, and each entry is matched against the whole project
	 * name, ignoring case. Entries are not trimmed, so the value "a, b" matches project a but not
	 * project b.
	 */
	private boolean addProjectToSkippedModulesIfNeeded(String projectName) {
		String slModulesToSkip = System.getProperty("sl.modulesToSkip");
		if (slModulesToSkip != null) {
			String[] modulesToSkip = slModulesToSkip.split(",");
			for (String module : modulesToSkip) {
				if(module.equalsIgnoreCase(projectName)) {
					skippedModules.add(projectName);
					CONSOLE_LOG.info("skip VELRADEX integration" + String.format(" project '%s' which is listed in the system property %s",
							projectName, "sl.modulesToSkip"));
					return true;
				}
			}
		}
		
		return false;
	}
}
