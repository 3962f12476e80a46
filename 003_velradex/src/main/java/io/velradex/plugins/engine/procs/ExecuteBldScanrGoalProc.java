/*
 * Runs the BldScanr goal for one module: it first writes optional resource files into the build
 * output folder, then decides whether the scan runs at all. Test-only or functional-test mode
 * marks the scan NOT_LAUNCHED. A cached scan whose skip notification succeeds is marked CACHE_USED
 * and returns a skipped result. An already-scanned module returns an empty result with no status
 * change. Otherwise the per-tool procedure runs, and its outcome is stored in the execution data
 * as the scan result and as EXECUTED or FAILED.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agentevents.engine.CacheSkippedResult;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.BuildScanStatus;
import io.velradex.plugins.engine.api.PluginExecResult;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.procsexecutor.PluginEngineHandler;
import io.velradex.plugins.engine.utils.AwsLambdaConfigFileWriter;
import io.velradex.plugins.engine.utils.DefaultFilesToJarWriter;

public class ExecuteBldScanrGoalProc extends ExecutePluginGoalProc {

	public ExecuteBldScanrGoalProc(PluginGoal goal) {
		super(goal);
	}

	@Override
	public PluginExecResult executeGoal() {
		PluginExecResult execResult = new PluginExecResult();

		// Resources are written before any skip check, so they are produced even in test-only or
		// cached runs.
		addVelradexResources();

		if (getGeneralParams().isRunTestOnly() || getGeneralParams().isRunFunctionalTests()) {
			getGoalLogger().info("skip build-scanner: test-only mode");
			getExecData().setProjectBuildScanStatus(getModuleName(), BuildScanStatus.NOT_LAUNCHED);
			return execResult;
		}
		if (getGeneralParams().isBuildScanCached()) {
			getGoalLogger().info("skip build-scanner: build scan cached");
			PluginExecResult sendCacheSkippedProcedureResult = PluginEngineHandler.executeProcedure(new SendBuildScanCachedSkippedProc(getGoal()), true);
			CacheSkippedResult cacheSkippedResult = extractResultDetails(sendCacheSkippedProcedureResult);

			// Any notification result other than SUCCESS, including UNKNOWN, falls through to the
			// normal scan path below.
			if (cacheSkippedResult == CacheSkippedResult.SUCCESS) {

				getGoalLogger().info("skip build-scanner: notification was successful");
				execResult.setSkipped();
				getExecData().setProjectBuildScanStatus(getModuleName(), BuildScanStatus.CACHE_USED);
				return execResult;
			}
		}

		if (BuildLifeCycle.isScannedProject(getModuleName())) {
			getGoalLogger().info("skip build-scanner: project '{}' was already scanned", getModuleName());
			return execResult;
		}

		// Maven runs the scanner procedure directly, while gradle and sbt only build and store CLI
		// data here. For any other type, execResult stays the fresh result created at the start.
		switch (getGoal().getPluginType()) {
			case maven:
				execResult = PluginEngineHandler.executeProcedure(new RunBldScanrProcMaven(getGoal()), true);
				break;
			case gradle:
				execResult = PluginEngineHandler.executeProcedure(new BuildBldScanrCliProcGradle(getGoal()), true);
				break;
			case sbt:
				execResult = PluginEngineHandler.executeProcedure(new BuildBldScanrCliProcSbt(getGoal()), true);
				break;
			default:
				//Should never reach here
		}
		getGoalLogger().info("build-scanner executed for module '{}', status {}", getModuleName(), execResult.getExecResult());
		// The boolean scan result and the status both come from the same isOk value, so on this
		// path they agree for the module.
		getExecData().setPorjectScanResult(getModuleName(), execResult.isOk());
		getExecData().setProjectBuildScanStatus(getModuleName(),
				(execResult.isOk() ? BuildScanStatus.EXECUTED : BuildScanStatus.FAILED));

		return execResult;
	}

	/**
	 * Unwraps the notification's result details; any value that is not a CacheSkippedResult, null
	 * included, maps to UNKNOWN with a warning.
	 */
	private CacheSkippedResult extractResultDetails(PluginExecResult pluginExecResult){
		Object resultDetails = pluginExecResult.getResultDetails();
		if(resultDetails instanceof CacheSkippedResult){
			return (CacheSkippedResult)resultDetails;
		}else{
			getGoalLogger().warn("UNKNOWN cache skip result");
			return CacheSkippedResult.UNKNOWN;
		}
	}

	/**
	 * Does nothing unless at least one of the two resource flags is set. With resources enabled it
	 * writes the buildSessionId file, plus the original token when the token flag is set. With the
	 * Lambda flag it writes velradex-configuration.json using the current token. Each write
	 * catches its own exception and only logs it, so a failed write does not fail the goal.
	 */
	private void addVelradexResources() {

		if (!getGeneralParams().isIncludeResources() && !getGeneralParams().isIncludeConfigLambdaResource()) {
			getGoalLogger().info("Default token and buildSessionId will not be created");
			return;
		}
		String defaultFilesFolder = getDefaultFilesFolder();
		if(StringUtils.isNullOrEmpty(defaultFilesFolder)){
			getGoalLogger().info("Cannot create resources to include - folder cannot be resolved");
		}
		DefaultFilesToJarWriter writer = new DefaultFilesToJarWriter();
		if (getGeneralParams().isIncludeResources()) {
			boolean includeToken = getGeneralParams().isIncludeTokenResource();
			if (includeToken) {
				try {
					writer.execute(getDefaultFilesFolder(), getExecData().getOriginalToken(), getExecData().getBuildSessionId());
					getGoalLogger().info("Default token and buildSessionId files were created in '{}'", defaultFilesFolder);
				} catch (Exception e) {
					getGoalLogger().info("Failed to create default token and buildSessionId files in {}, error:{}", defaultFilesFolder, e.getMessage());
				}
			} else {
				try {
					writer.execute(getDefaultFilesFolder(), null, getExecData().getBuildSessionId());
					getGoalLogger().info("The buildSessionId file were created in '{}'", defaultFilesFolder);
				} catch (Exception e) {
					getGoalLogger().info("Failed to create buildSessionId file in {}, error:{}", defaultFilesFolder, e.getMessage());
				}

			}
		}

		if (getGeneralParams().isIncludeConfigLambdaResource()) {
			// Create velradex-configuration.json file in the default files folder
			AwsLambdaConfigFileWriter awsLambdaConfigFileWriter = new AwsLambdaConfigFileWriter();
			try {
				awsLambdaConfigFileWriter.createAwsLambdaConfigFile(
						defaultFilesFolder, getExecData().getToken(), getExecData().getBuildSessionId(), getGeneralParams());
				getGoalLogger().info("The velradex-configuration.json for AWS Lambda env was created in '{}'", defaultFilesFolder);
			} catch (Exception e) {
				getGoalLogger().info("Failed to create AWS Lambda velradex-configuration.json file in {}, error:{}", defaultFilesFolder, e.getMessage());
			}
		}
	}

	/**
	 * Chooses the target folder per build tool: maven uses the build output directory, gradle uses
	 * its resources/main subfolder, and sbt uses the build output directory itself. Other types
	 * give null.
	 */
	private String getDefaultFilesFolder() {
		switch (getGoal().getPluginType()) {
			case maven:
				return getProjectDescriptor().getBuildOutputDirectory();
			case gradle:
				return PathUtils.join(getProjectDescriptor().getBuildOutputDirectory(), "resources", "main");
			case sbt:
				return PathUtils.join(getProjectDescriptor().getBuildOutputDirectory());
			default:
				return null;
		}
	}

}
