/*
 * Prelistener goal: in scan-only mode it returns a fresh result without running anything.
 * Otherwise it runs SetupJacocoProc and hands that procedure's result back to the base goal flow.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.plugins.engine.api.PluginExecResult;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.procsexecutor.PluginEngineHandler;

public class ExecutePrelistenerGoalProc extends ExecutePluginGoalProc {

	public ExecutePrelistenerGoalProc(PluginGoal goal) {
		super(goal);
	}

	@Override
    public PluginExecResult executeGoal(){
    	if (getGeneralParams().isRunScanOnly()) {
    		getGoalLogger().info("skip prepare-test-listener: scan-only mode");
    		return new PluginExecResult();
    	}
    	return PluginEngineHandler.executeProcedure(new SetupJacocoProc(getGoal()), true);
	}
}
