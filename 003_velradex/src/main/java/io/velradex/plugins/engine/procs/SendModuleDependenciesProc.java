/*
 * Reads the goal's module dependencies and hands them to BuildLifeCycle.sendModuleDependencies. An
 * exception from either call becomes a failure with its cause; otherwise the goal reports success.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agents.infra.types.ModuleDependencies;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

/**
 * Sends the dependencies between the modules of the build, as the goal collects them.
 */
public class SendModuleDependenciesProc extends PluginGoalProc {

    public SendModuleDependenciesProc(PluginGoal goal) {
        super(goal);
    }

    @Override
    public String getName() {
        return "SendModuleDependencies";
    }

    @Override
    public void execute() {
        try {
            // Collecting the dependencies sits inside the try, so an error while reading them is
            // reported like a send error.
            ModuleDependencies moduleDependencies = getGoal().getModuleDependencies();
            BuildLifeCycle.sendModuleDependencies(moduleDependencies);
            setSuccess();
        } catch (Exception e) {
            setFailure("failed to send module dependencies", e);
        }
    }
}
