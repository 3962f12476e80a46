/*
 * Builds, for every project in the build under the extension's project, a list of only those
 * dependencies that are themselves projects of that build. It first collects a group:name
 * identifier for every project. Then, for each project, it asks ProjectDataCollector for its
 * dependencies and keeps those whose group and artifact form a matching identifier. The group,
 * artifact and version of each match are copied into an item.
 */
package io.velradex.onpremise.agents.plugin;

import io.velradex.onpremise.agents.infra.types.ModuleDependencies;
import io.velradex.plugins.engine.api.DependencyInfo;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.gradle.api.Project;

public class ModuleDependencyHelper {

    private final VelradexPluginExtension extension;

    @ConstructorProperties("extension")
    public ModuleDependencyHelper(VelradexPluginExtension extension) {
        this.extension = extension;
    }

    public ModuleDependencies getModuleDependencies() {
        Project rootProject = extension.getProject();
        // The identifier set is built once, before the loop, so every project's dependencies are
        // checked against the same full set of projects.
        Set<String> modules = collectModulesIdentifiers(rootProject);

        ModuleDependencies moduleDependencies = new ModuleDependencies();
        // getAllprojects includes the root project itself, so the root gets its own entry
        // alongside the subprojects.
        for (Project moduleSubproject : rootProject.getAllprojects()) {
            ModuleDependencies.ModuleDependencyData moduleDependencyData = createModuleDependencyData(moduleSubproject, modules);
            moduleDependencies.getModuleDependencies().add(moduleDependencyData);
        }
        return moduleDependencies;
    }

    private static Set<String> collectModulesIdentifiers(Project rootProject) {
        // A HashSet collapses two projects with the same group and name into one identifier.
        Set<String> modules = new HashSet<>();

        for (Project project : rootProject.getAllprojects()) {
            // The group is cast to String, so a group set to any other object type throws
            // ClassCastException, and a null group yields the identifier "null:name".
            modules.add(buildProjectIdentifier((String) project.getGroup(), project.getName()));
        }
        return modules;
    }

    private static String buildProjectIdentifier(String groupId, String name) {
        // For example, group "org.example" and name "core" give "org.example:core".
        return groupId + ":" + name;
    }

    private ModuleDependencies.ModuleDependencyData createModuleDependencyData(Project moduleSubproject, Set<String> modules) {
        List<DependencyInfo> dependencyInfos = ProjectDataCollector.collectDependencies(moduleSubproject, this.extension);
        ModuleDependencies.ModuleDependencyData moduleDependencyData = new ModuleDependencies.ModuleDependencyData();
        // Only the project name is stored, without its group.
        moduleDependencyData.setModuleName(moduleSubproject.getName());
        for (DependencyInfo dependencyInfo : dependencyInfos) {
            String dependencyIdentifier = buildProjectIdentifier(dependencyInfo.getGroupID(), dependencyInfo.getArtifactID());
            // Given projects org.example:core and org.example:app, a dependency on
            // org.example:core is kept, while one on an outside library such as junit:junit
            // matches no identifier and is dropped.
            if (modules.contains(dependencyIdentifier)) {
                moduleDependencyData.getDependencies().add(create(dependencyInfo));
            }
        }
        return moduleDependencyData;
    }

    private ModuleDependencies.ModuleDependencyItem create(DependencyInfo dependencyInfo) {
        ModuleDependencies.ModuleDependencyItem item = new ModuleDependencies.ModuleDependencyItem();

        item.setArtifactId(dependencyInfo.getArtifactID());
        item.setGroupId(dependencyInfo.getGroupID());
        item.setVersion(dependencyInfo.getVersion());

        return item;
    }
 }
