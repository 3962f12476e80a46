/*
 * Builds the commons-cli option set for Gradle integration mode. The constructor creates each
 * Option once and stores it in a field. getOptions then places all eight into a fresh Options on
 * every call, so it relies on construction having completed. The mode flag comes from
 * ExecMode.GRADLE_INTEGRATE.createOption(). The workspacepath and configfile options are required
 * and take an argument. The project filters, repository config and plugin version take an argument
 * but are optional, and enableNoneZeroErrorCode is a bare flag.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

public class GradleIntegrationOptions {
    private Option gradleScript;
    private Option workspacePath;
    private Option configFile;
    private Option excludedProjects;
    private Option includedProjects;
    private Option pluginVersion;
    private Option repoConfig;
    private Option enableNoneZeroErrorCode;

    /**
     * The init calls do not depend on one another, so their order here differs from the order in
     * getOptions without effect.
     */
    public GradleIntegrationOptions() {
        initGradleScript();
        initWorkspacePath();
        initConfigFile();
        initExcludedProjects();
        initIncludedProjects();
        initRepoConfig();
        initEnableNoneZeroErrorCode();
        initPluginVersion();
    }

    public Options getOptions() {
        // A new Options is built on every call, so changes a caller makes to one returned set do
        // not reach later sets.
        final Options options = new Options();
        options.addOption(gradleScript);
        options.addOption(workspacePath);
        options.addOption(configFile);
        options.addOption(pluginVersion);
        options.addOption(excludedProjects);
        options.addOption(includedProjects);
        options.addOption(repoConfig);
        options.addOption(enableNoneZeroErrorCode);
        return options;
    }

    private void initGradleScript() {
        gradleScript = ModesOptions.ExecMode.GRADLE_INTEGRATE.createOption();
    }

    /**
     * Unlike the other initializers this one is public; calling it again replaces the field with a
     * new Option built from the same settings.
     */
    public void initWorkspacePath() {
        workspacePath = Option.builder("workspacepath")
                .desc("Path to the workspace where the root projects build.gradle file exists")
                .hasArg()
                .required()
                .build();
    }

    private void initEnableNoneZeroErrorCode() {
        // With no hasArg, the option's presence alone switches it on; per its description, a scan
        // failure then gives exit code 1 rather than 0.
        enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode")
                .desc("Indicates that the Build Scanner should return with error code in case of scan failure. " +
                        "On: return 1, Off: return 0").build();
    }

    private void initConfigFile() {
        configFile = Option.builder("configfile")
                .desc("The path to json file that contains parameters for VelraDex")
                .hasArg()
                .required()
                .build();
    }

    private void initExcludedProjects() {
        // The option only carries the comma-separated text. This class neither splits the list nor
        // applies the stated precedence over includedProjects.
        excludedProjects = Option.builder("excludedProjects")
                .desc("Comma-separated list of Gradle (sub)projects to exclude from VelraDex integration. " +
                        "Overrides 'includedProjects'")
                .hasArg()
                .build();
    }

    private void initIncludedProjects() {
        includedProjects = Option.builder("includedProjects")
                .desc("Comma-separated list of Gradle (sub)projects to include in VelraDex integration. " +
                        "When empty, all projects are included")
                .hasArg()
                .build();
    }

    private void initRepoConfig() {
        // The argument is accepted as given, and no check of its Gradle code happens here.
        repoConfig = Option.builder("repoConfig")
                .desc("The Gradle configuration of repositories used for Gradle integration. The passed code is not validated")
                .hasArg()
                .build();
    }

    private void initPluginVersion() {
        pluginVersion = Option.builder("pluginversion")
                .desc("Version of the velradex-gradle-plugin to be used")
                .hasArg()
                .build();
    }
}
