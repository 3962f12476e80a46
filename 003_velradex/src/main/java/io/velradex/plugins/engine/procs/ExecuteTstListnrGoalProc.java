/*
 * Test-listener goal: in scan-only mode it returns a result marked skipped, which the base flow
 * treats as success. Otherwise it starts the test stage in BuildLifeCycle, then builds and
 * validates the test-listener CLI through BuildTstLisnrCliProc.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.plugins.engine.api.PluginExecResult;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.procsexecutor.PluginEngineHandler;

public class ExecuteTstListnrGoalProc extends ExecutePluginGoalProc {

	public ExecuteTstListnrGoalProc(PluginGoal goal) {
		super(goal);
	}

	@Override
    public PluginExecResult executeGoal(){
    	if (getGeneralParams().isRunScanOnly()) {
    		getGoalLogger().info("skip test-listener: scan-only mode");
    		PluginExecResult execResult = new PluginExecResult();
    		execResult.setSkipped();
    		return execResult;
    	}
		// The test stage is started before the CLI is built, so it has already begun even when
		// building the CLI then fails.
		BuildLifeCycle.startTestStageExecutionForTstListener(getGoal());    	
    	return PluginEngineHandler.executeProcedure(new BuildTstLisnrCliProc(getGoal()), true);
	}
}
