/*
 * Routes the build tool's calls into the engine. Each goal call first initialises logging for its
 * goal through BuildLifeCycle, then builds a new procedure for that goal and runs it through
 * executeProcedure, which returns the procedure's own result. Any Throwable the procedure lets out
 * is turned into a failure on that result. The two notification calls have no result to return:
 * they delegate to BuildLifeCycle and only log an Exception they catch.
 */
package io.velradex.plugins.engine.procsexecutor;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ModuleDependencies;
import io.velradex.plugins.engine.api.PluginEngine;
import io.velradex.plugins.engine.api.PluginExecResult;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.lifecycle.BuildEndInfo;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.procs.ExecuteBldScanrGoalProc;
import io.velradex.plugins.engine.procs.ExecutePrelistenerGoalProc;
import io.velradex.plugins.engine.procs.ExecuteTstListnrGoalProc;

import java.util.Map;

/**
 * The engine's entry points: each goal runs as a procedure whose result is returned; nothing is
 * thrown to the build tool.
 */
public class PluginEngineHandler implements PluginEngine {

    /**
     * Created once when the class loads, and shared by every caller of getConsoleLog.
     */
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public static ConsoleLogger getConsoleLog() {
        return CONSOLE_LOG;
    }

    /**
     * Runs the procedure; an exception it lets out becomes a failure of its result.
     *
     * @param logResult whether the outcome is written to the goal's log
     */
    public static PluginExecResult executeProcedure(PluginGoalProc proc, boolean logResult) {
        // Catches Throwable rather than only Exception, so an Error thrown by the step also ends
        // as a failed result; a step named scan would record the message 'scan' failed.
        try {
            proc.execute();
        } catch (Throwable e) {
            proc.getResult().setFailure(String.format("'%s' failed", proc.getName()), e);
        }
        // executeSubProc passes false, so a sub-step's outcome is not logged on its own; only the
        // outer goal's outcome is logged.
        if (logResult) {
            proc.getGoal().getLogger().info("'{}' done: {}", proc.getName(), proc.getResult());
        }
        // This is the same object the step wrote into, so a failure the step recorded itself and
        // one recorded by the catch above reach the caller alike.
        return proc.getResult();
    }

    @Override
    public PluginExecResult executeTstLisnrGoal(PluginGoal pluginGoal) {
        // Logging for the goal is initialised before the procedure is built or run; every entry
        // point below opens with this same call.
        BuildLifeCycle.initLogger(pluginGoal);
        return executeProcedure(new ExecuteTstListnrGoalProc(pluginGoal), true);
    }

    @Override
    public PluginExecResult executeBldScanrGoal(PluginGoal pluginGoal) {
        BuildLifeCycle.initLogger(pluginGoal);
        return executeProcedure(new ExecuteBldScanrGoalProc(pluginGoal), true);
    }

    @Override
    public PluginExecResult executePreLisnrGoal(PluginGoal pluginGoal) {
        BuildLifeCycle.initLogger(pluginGoal);
        return executeProcedure(new ExecutePrelistenerGoalProc(pluginGoal), true);
    }

    @Override
    public void notifyBuildEnd(PluginGoal pluginGoal, BuildEndInfo buildEndInfo, Map<String, String> propMap) {
        BuildLifeCycle.initLogger(pluginGoal);
        // Only an Exception is caught here and logged to the goal's logger; nothing is returned to
        // the caller either way.
        try {
            BuildLifeCycle.notifyBuildEnd(pluginGoal, buildEndInfo, propMap);
        } catch (Exception e) {
            pluginGoal.getLogger().error("Failed to notify build end", e);
        }
    }

    @Override
    public void sendModuleDependencies(PluginGoal pluginGoal, ModuleDependencies moduleDependencies) {
        BuildLifeCycle.initLogger(pluginGoal);
        // Only the dependencies are passed on; the goal is used here just for logging.
        try {
            BuildLifeCycle.sendModuleDependencies(moduleDependencies);
        } catch (Exception e) {
            pluginGoal.getLogger().error("Failed to send module dependencies", e);
        }
    }
}
