package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agentevents.engine.CacheSkippedResult;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

/**
 * Tells the backend that the module's scan is skipped because the build cache was used; the
 * backend's answer is the result details.
 */
public class SendBuildScanCachedSkippedProc extends PluginGoalProc {

    public SendBuildScanCachedSkippedProc(PluginGoal goal) {
        super(goal);
    }

    @Override
    public String getName() {
        return "SendBuildScanCachedSkipped";
    }

    @Override
    public void execute() {
        CacheSkippedResult cacheSkippedResult = BuildLifeCycle.sendBuildCachedSkipped(getModuleName());
        // The answer is stored before the check, so a failed result still carries what the backend
        // returned.
        getResult().setResultDetails(cacheSkippedResult);
        // Any value other than SUCCESS fails, and the == comparison turns a null answer into a
        // failure without an exception.
        if (cacheSkippedResult == CacheSkippedResult.SUCCESS) {
            setSuccess();
        } else {
            setFailure(String.format("build cached-skipped notification for module '%s' returned %s", getModuleName(), cacheSkippedResult));
        }
    }
}
