/*
 * Follows the same flow as the Gradle variant, for an sbt module. It builds BldScanr CLI data from
 * the goal and execution data, and checks it by the Gradle plugin JVM argument and system
 * properties. On success it records the data per module in the execution data.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.plugins.engine.api.BldScanrCliData;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.clibuilders.BldScanrArgsBuilder;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

public class BuildBldScanrCliProcSbt extends PluginGoalProc {

	public BuildBldScanrCliProcSbt(PluginGoal goal) {
		super(goal);
	}

	@Override
	public void execute(){
		BldScanrArgsBuilder cliBuilder = new BldScanrArgsBuilder(getGoal(), getExecData());
		BldScanrCliData cliData = cliBuilder.executeAsCliData();
		if (isValidCli(cliData)){
			getExecData().setBldScanrCliData(getModuleName(), cliData);
			setSuccess();
		} else {
			setFailure("Invalid CLI, cannot run build scanner");
		}
	}

	@Override
	public String getName() {
		return "Build build-scanner CLI";
	}
	
	/**
	 * Fails only when both the Gradle plugin JVM argument and the system properties are empty, and
	 * records that reason before returning.
	 */
	private boolean isValidCli(BldScanrCliData cliData) {
		if (cliData.getGradlePluginJvmArg().isEmpty() && cliData.getGradlePluginSysProps().isEmpty()) {
			setFailure("build-scanner CLI arguments/system properties are empty");
			return false;
		}
		return true;
	}
}
