/*
 * Arguments for Gradle integration mode, adding the config file, project include/exclude lists,
 * plugin version and repository config to BasePomGradleArguments. The constructor forwards the
 * mode, workspace path and error-code flag to the base all-args constructor and stores the rest in
 * this class's own fields.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * @see io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleIntegrationOptions
 */
@EqualsAndHashCode(callSuper = true)
public class GradleIntegrationArguments extends BasePomGradleArguments {
    @Getter
    @Setter
    private String configFile;

    @Getter
    @Setter
    private String excludedProjects;

    @Getter
    @Setter
    private String includedProjects;

    @Getter
    @Setter
    private String pluginVersion;

    @Getter
    @Setter
    private String repoConfig;


    /**
     * The error-code flag comes last in this signature but third in the base constructor, so
     * positional callers must follow this order.
     */
    public GradleIntegrationArguments(ModesOptions.ExecMode execMode, String workspacePath, String configFile, String excludedProjects,
                                      String includedProjects, String pluginVersion, String repoConfig, boolean enableNonZeroErrorCode) {
        // Lombok's all-args constructor uses the field declaration order of the base: execMode,
        // workspacePath, enableNoneZeroErrorCode.
        super(execMode, workspacePath, enableNonZeroErrorCode);
        this.configFile = configFile;
        this.excludedProjects = excludedProjects;
        this.includedProjects = includedProjects;
        this.pluginVersion = pluginVersion;
        this.repoConfig = repoConfig;
    }
}
