package io.velradex.agents.infra.integration.maven.entities;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The pom files of a workspace: the project's root pom (null when there is none), the parent poms it
 * inherits from outside the workspace, and the other (module) poms.
 */
@Data
@AllArgsConstructor
public class CollectedPomFiles {
    private PomFile rootPomFile;
    private List<PomFile> externalParentPoms = new ArrayList<>();
    private List<PomFile> remainingPomFiles = new ArrayList<>();
}
