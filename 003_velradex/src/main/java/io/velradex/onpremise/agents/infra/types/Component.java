package io.velradex.onpremise.agents.infra.types;

import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;

import lombok.Getter;

/**
 * The components an agent can look up a recommended version of: the archive name the backend
 * knows it by, the artifact name its jar files start with, and the version used when the backend
 * gives none (the version of this agent).
 */
@Getter
public enum Component {
    BUILD_SCANNER_COMPONENT_NAME("build-scanner", "velradex-build-scanner"),
    TEST_LISTENER_COMPONENT_NAME("test-listener", "velradex-test-listener"),
    MAVEN_PLUGIN_COMPONENT_NAME("maven-plugin", "velradex-maven-plugin"),
    GRADLE_PLUGIN("gradle-plugin", "velradex-gradle-plugin");

    private final String componentArchive;
    private final String componentArtifact;

    /**
     * The archive is the name sent to the version service. The artifact is the jar name prefix, as
     * in "<artifact>-<version>.jar".
     */
    Component(String componentArchive, String componentArtifact) {
        this.componentArchive = componentArchive;
        this.componentArtifact = componentArtifact;
    }

    /**
     * This is the same for every constant: the running agent's version.
     */
    public String getFallBackVersion() {
        return DefaultEnvironmentInfo.getAgentVersion();
    }
}
