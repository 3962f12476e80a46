/*
 * Scans the module's declared plugins for jacoco-maven-plugin with a version below 0.8.0, sets
 * jacoco.skip=true in the module's properties and logs each match. The goal then reports success.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.dependencies.org.apache.maven.artifact.versioning.ComparableVersion;
import io.velradex.plugins.engine.api.DependencyInfo;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.ProjectDescriptor;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

import java.util.Properties;

/**
 * Jacoco older than 0.8.0 does not work beside the test listener: for such a module the Jacoco
 * Maven plugin is told to skip ("jacoco.skip").
 */
public class SetupJacocoProc extends PluginGoalProc {

    /**
     * compareTo above zero means the plugin's version is lower. Example: "0.7.9" gives a positive
     * result and is skipped, while "0.8.0" gives 0 and is kept.
     */
    public static final ComparableVersion BUG_FREE_JACOCO_VERSION = new ComparableVersion("0.8.0");

    private static final String JACOCO_MAVEN_PLUGIN = "jacoco-maven-plugin";
    private static final String JACOCO_SKIP_PROPERTY = "jacoco.skip";

    public SetupJacocoProc(PluginGoal goal) {
        super(goal);
    }

    @Override
    public String getName() {
        return "SetupJacoco";
    }

    @Override
    public void execute() {
        ProjectDescriptor descriptor = getProjectDescriptor();
        // With no descriptor or no plugin list, it returns without calling setSuccess or
        // setFailure.
        if (descriptor == null || descriptor.getPlugins() == null) {
            return;
        }
        for (DependencyInfo plugin : descriptor.getPlugins()) {
            if (JACOCO_MAVEN_PLUGIN.equals(plugin.getArtifactID()) && plugin.getVersion() != null
                    && BUG_FREE_JACOCO_VERSION.compareTo(new ComparableVersion(plugin.getVersion())) > 0) {
                // When the module has no properties, the skip flag cannot be set, but the message
                // is still logged.
                Properties properties = descriptor.getProperties();
                if (properties != null) {
                    properties.setProperty(JACOCO_SKIP_PROPERTY, "true");
                }
                getGoalLogger().info("Disabling Jacoco {} of module '{}' since it's not compatible with Velradex. Minimum Jacoco version is {}",
                        plugin.getVersion(), getModuleName(), BUG_FREE_JACOCO_VERSION);
            }
        }
        // Success is reported whether or not any plugin matched.
        setSuccess();
    }
}
