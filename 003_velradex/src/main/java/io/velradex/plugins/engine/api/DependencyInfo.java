package io.velradex.plugins.engine.api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Maven-style coordinates of a dependency or plugin of a module.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DependencyInfo {
    /**
     * ProjectDescriptor recognizes TestNG by this field alone, whatever the groupID.
     */
    private String groupID;
    private String artifactID;
    private String version;
}
