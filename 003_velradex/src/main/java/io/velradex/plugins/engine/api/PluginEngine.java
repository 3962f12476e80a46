/*
 * Engine contract a build plugin calls for each goal: three kinds of goal are run and each reports
 * a PluginExecResult, while build end (with a property map) and module dependencies are handed
 * over with no result.
 */
package io.velradex.plugins.engine.api;

import io.velradex.onpremise.agents.infra.types.ModuleDependencies;
import io.velradex.plugins.engine.lifecycle.BuildEndInfo;

import java.util.Map;

public interface PluginEngine {
    public PluginExecResult executeTstLisnrGoal(PluginGoal pluginGoal);

    public PluginExecResult executeBldScanrGoal(PluginGoal pluginGoal);

    public PluginExecResult executePreLisnrGoal(PluginGoal pluginGoal);

    public void notifyBuildEnd(PluginGoal pluginGoal, BuildEndInfo buildEndInfo,
                               Map<String,String> propMap);

    public void sendModuleDependencies(PluginGoal pluginGoal, ModuleDependencies moduleDependencies);
}
