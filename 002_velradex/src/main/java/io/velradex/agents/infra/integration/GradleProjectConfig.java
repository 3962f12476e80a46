package io.velradex.agents.infra.integration;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Gradle specifics of a build-script integration: which (sub)projects get the plugin and the
 * repositories the plugin is fetched from.
 */
@Data
@NoArgsConstructor
public class GradleProjectConfig {
    private static final String PROJECTS_SEPARATOR = ",";

    /**
     * The Gradle code put in the 'repositories' block; mavenCentral() when empty.
     */
    private String repoConfig;
    /**
     * When empty, all the projects are included.
     */
    private List<String> includedProjects = new ArrayList<>();
    /**
     * Wins over includedProjects.
     */
    private List<String> excludedProjects = new ArrayList<>();
    /**
     * Use the repositories the build script already declares instead of adding a 'repositories' block.
     */
    private boolean useOnlyProjectRepoSection;

    public void includedProjectsFrom(String commaSeparatedProjects) {
        this.includedProjects = splitProjects(commaSeparatedProjects);
    }

    public void excludedProjectsFrom(String commaSeparatedProjects) {
        this.excludedProjects = splitProjects(commaSeparatedProjects);
    }

    private static List<String> splitProjects(String commaSeparatedProjects) {
        List<String> projects = new ArrayList<>();
        for (String project : commaSeparatedProjects.split(PROJECTS_SEPARATOR)) {
            if (!project.trim().isEmpty()) {
                projects.add(project.trim());
            }
        }
        return projects;
    }
}
