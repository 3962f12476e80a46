package io.velradex.onpremise.agents.infra.types;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * For each module of a build, the other modules of the same build it depends on.
 */
@Data
public class ModuleDependencies {
    /**
     * A new object starts with empty lists rather than null. A setter can still store null.
     */
    private List<ModuleDependencyData> moduleDependencies = new ArrayList<>();

    @Data
    public static class ModuleDependencyData {
        private String moduleName;
        private List<ModuleDependencyItem> dependencies = new ArrayList<>();
    }

    @Data
    public static class ModuleDependencyItem {
        private String groupId;
        private String artifactId;
        private String version;
    }
}
