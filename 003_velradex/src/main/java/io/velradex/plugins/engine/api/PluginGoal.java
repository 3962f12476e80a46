/*
 * Describes one goal to the engine: build tool version, logger, parameters, project and module
 * data and file lookup, plus hooks for setup, post-execution and failure.
 */
package io.velradex.plugins.engine.api;

import io.velradex.onpremise.agents.infra.types.ModuleDependencies;

import org.slf4j.Logger;

public interface PluginGoal {
    String getBuildToolVersion();
    String getName();
    PluginType getPluginType();
    Logger getLogger();
    String getSourceDirectory();
    PluginParameters getParams();
    String locateFile(String filePath);
    ProjectDescriptor getProjectDescriptor();
    ModuleDependencies getModuleDependencies();
    String getModuleName();
    void initGoalInternals();
    boolean postExecute();
    void onFailure();
}
