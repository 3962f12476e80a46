/*
 * Tells the plugin engine the build has ended while the object is being constructed, passing the
 * build-end info and an empty map. Its plugin goal does nothing and returns false.
 */
package io.velradex.onpremise.agents.plugin;

import io.velradex.plugins.engine.lifecycle.BuildEndInfo;

import java.util.HashMap;

public class NotifyBuildEndTask extends VelradexTask {

    public NotifyBuildEndTask(VelradexPluginExtension extension, BuildEndInfo buildInfo) {
        super(extension);
        getPluginEngine().notifyBuildEnd(this, buildInfo, new HashMap<>());
    }

    @Override
    public String getName() {
        return "notify build end";
    }

    @Override
    protected boolean executePluginGoal() {
        return false;
    }
}
