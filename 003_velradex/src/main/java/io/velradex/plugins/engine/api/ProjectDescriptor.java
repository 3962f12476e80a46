package io.velradex.plugins.engine.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What the build tool tells about one module: the plugin that runs, the module's folders, its
 * properties, dependencies and build plugins.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProjectDescriptor {
    /**
     * Compared exactly and case-sensitively against artifactID, in any group.
     */
    private static final String TESTNG_ARTIFACT_ID = "testng";

    private String pluginName;
    private String pluginVersion;
    private String projectName;
    private String projectVersion;
    private Properties properties;
    private String sourceDirectory;
    private String projectDirectory;
    private String buildOutputDirectory;
    /**
     * Empty by default, but a setter or the all-args constructor can put null, hence the null
     * check below.
     */
    private List<DependencyInfo> dependencies = new ArrayList<>();
    private List<DependencyInfo> plugins = new ArrayList<>();

    /**
     * The TestNG dependency of the module, or null when it has none.
     */
    public DependencyInfo getTestNgDependencyInfo() {
        if (dependencies == null) {
            return null;
        }
        // When several dependencies match, the first in list order is returned.
        for (DependencyInfo dependency : dependencies) {
            if (TESTNG_ARTIFACT_ID.equals(dependency.getArtifactID())) {
                return dependency;
            }
        }
        return null;
    }
}
