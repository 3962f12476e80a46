/*
 * Finds the Android Gradle plugin version by resolving the buildscript configurations of a project
 * and, failing that, of each ancestor project in turn; returns null if none declares it.
 */
package io.velradex.onpremise.agents.plugin.android;

import java.util.Set;

import org.gradle.api.Project;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.artifacts.ConfigurationContainer;
import org.gradle.api.artifacts.ResolvedDependency;

/**
 * Will Resolve current Android plugin version
 */
public class AndroidPluginVersionResolver {
    public static final String ANDROID_PLUGIN_GROUP = "com.android.tools.build";
    public static final String ANDROID_PLUGIN_ARTEFACT = "gradle";

    public String getAndroidPluginVersion(Project project){
        ConfigurationContainer configurations = project.getBuildscript().getConfigurations();
        for(Configuration configuration : configurations){
            // Configurations that cannot be resolved are skipped, since Gradle refuses to resolve
            // them.
            if(!configuration.isCanBeResolved()){
                continue;
            }

            Set<ResolvedDependency> dependencies = configuration.getResolvedConfiguration().getFirstLevelModuleDependencies();
            for(ResolvedDependency resolvedDependency: dependencies){
                if(isAndroidPlugin(resolvedDependency)){
                    // The first matching first-level dependency wins, in the container's iteration
                    // order; transitive dependencies are not searched.
                    return resolvedDependency.getModuleVersion();
                }
            }
        }

        if(project.getParent() == null){
            // Root project reached without a match.
            return null;
        }

        return getAndroidPluginVersion(project.getParent());
    }

    private boolean isAndroidPlugin(ResolvedDependency resolvedDependency) {
        return resolvedDependency.getModuleName().equals(ANDROID_PLUGIN_ARTEFACT)
                && resolvedDependency.getModuleGroup().equals(ANDROID_PLUGIN_GROUP);
    }
}
