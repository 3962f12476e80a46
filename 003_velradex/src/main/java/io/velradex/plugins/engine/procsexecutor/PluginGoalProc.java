package io.velradex.plugins.engine.procsexecutor;

import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginExecResult;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.PluginParameters;
import io.velradex.plugins.engine.api.ProjectDescriptor;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;

import lombok.Getter;

import org.slf4j.Logger;

/**
 * One step of a goal. A step records its outcome in its own result, which starts as success;
 * the build-wide state is the shared exec data of the build lifecycle.
 */
public abstract class PluginGoalProc {

    @Getter
    private final PluginGoal goal;

    /**
     * Each step owns a fresh result, so a step that never calls setFailure ends as a success.
     */
    @Getter
    private final PluginExecResult result = new PluginExecResult();

    public PluginGoalProc(PluginGoal goal) {
        this.goal = goal;
    }

    public abstract String getName();

    public abstract void execute();

    protected PluginExecData getExecData() {
        // The exec data is build-wide state held by BuildLifeCycle and shared by every step of
        // every goal, so a value set by the init step is seen by later steps.
        return BuildLifeCycle.getExecData();
    }

    protected String getModuleName() {
        return goal.getModuleName();
    }

    protected Logger getGoalLogger() {
        return goal.getLogger();
    }

    protected PluginParameters.GeneralParams getGeneralParams() {
        return goal.getParams().getGeneralParams();
    }

    protected ProjectDescriptor getProjectDescriptor() {
        return getExecData().getProjectDescriptor(getModuleName());
    }

    protected void setSuccess() {
        result.setOk();
    }

    protected void setFailure(String msg) {
        result.setFailure(msg);
    }

    protected void setFailure(String msg, Exception e) {
        result.setFailure(msg, e);
    }

    protected void setResultFailure() {
        // Marks the failure with no message and no cause.
        result.setFailure();
    }

    protected void setResultFailure(Throwable e) {
        result.setFailure(String.format("'%s' failed", getName()), e);
    }

    /**
     * Runs a sub-step; its errors are copied into this step's result when it fails.
     */
    protected boolean executeSubProc(PluginGoalProc subProc) {
        // The sub-step runs with logging off and its Throwables caught, so it cannot abort this
        // step.
        PluginExecResult subResult = PluginEngineHandler.executeProcedure(subProc, false);
        if (!subResult.isOk()) {
            // Only the error messages are copied; a successful sub-step leaves this result
            // untouched.
            result.setFailure(subResult.getErrorMsgs());
            return false;
        }
        return true;
    }
}
