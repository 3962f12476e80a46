/*
 * Defines the option set for build configuration mode, selected by the CliConstants.MODES.CONFIG
 * flag, with appname required. The constructor runs the base initOptions, which calls
 * initOtherOptions here to build eight extra options. getOptions then appends these to the shared
 * set, so one parse covers build, branch, session-id and .NET filter settings together with the
 * shared options.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.config;

import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class ConfigModeOptions extends BaseConfigModeOptions {
    /**
     * Each field is null until initOtherOptions runs from the initOptions call in the constructor.
     */
    private Option buildname;
    private Option branchname;
    private Option buildsessionid;
    private Option buildsessionidfile;
    private Option includedFilePatterns;
    private Option excludedFilePatterns;
    private Option includedNamespaces;
    private Option excludedNamespaces;

    public ConfigModeOptions() {
        super(CliConstants.MODES.CONFIG, "Flag to indicate configuration mode", true);
        // initOptions must follow super(...) because the mode flag and the appname option are
        // built from configOption and appOptionRequired, which the base constructor stores first.
        initOptions();
    }

    @Override
    public Options getOptions() {
        // Starts from the eight shared options and adds the eight mode-specific ones, sixteen in
        // total, in a new instance on each call.
        Options options = super.getOptions();

        options.addOption(buildname);
        options.addOption(branchname);
        options.addOption(buildsessionid);
        options.addOption(buildsessionidfile);
        options.addOption(includedNamespaces);
        options.addOption(excludedNamespaces);
        options.addOption(includedFilePatterns);
        options.addOption(excludedFilePatterns);

        return options;
    }

    @Override
    protected void initOtherOptions() {
        // buildname and branchname are the only required options added here, and each needs one
        // value after it.
        buildname =  Option.builder("buildname")
                           .desc("Build id, case-sensitive. Should be unique between builds.")
                           .hasArg()
                           .required()
                           .build();

        branchname =  Option.builder("branchname")
                            .desc("Branch name, case-sensitive.")
                            .hasArg()
                            .required()
                            .build();

        // buildsessionid and buildsessionidfile are optional; the default path appears only in the
        // description text, and no default value is set on the option.
        buildsessionid =  Option.builder("buildsessionid")
                                .desc("Provide build session id manually, case-sensitive.")
                                .hasArg()
                                .build();

        buildsessionidfile =  Option.builder("buildsessionidfile")
                                    .desc("Path to a file to save the build session id in (default: <user.dir>/buildSessionId.txt).")
                                    .hasArg()
                                    .build();

        // Each of the four .NET filter options has a short name (in, en, ifp, efp) and a
        // camel-case long name, and takes one comma-separated argument; the wildcard list itself
        // is not split or checked here.
        includedNamespaces = Option.builder("in")
                                   .longOpt("includedNamespaces")
                                   .desc("For .NET agents only - Comma-separated list of namespaces to scan. Supports wildcards (* = any string, ? = any character). " +
                                           "For example:'com.example.* ,io.*.demo, com.?ello.world'")
                                   .hasArg()
                                   .build();

        excludedNamespaces = Option.builder("en")
                                   .longOpt("excludedNamespaces")
                                   .desc("For .NET agents only - Comma-separated list of namespaces to exclude from scan. Supports wildcards (* = any string, ? = any character). " +
                                           "For example: 'com.example.* ,io.*.demo, com.?ello.world'")
                                   .hasArg()
                                   .build();

        includedFilePatterns = Option.builder("ifp")
                                   .longOpt("includedFilePatterns")
                                   .desc("For .NET agents only - Comma-separated list of files to scan. Supports wildcards (* = any string, ? = any character). " +
                                           "For example:'?app.dll, *.dll'")
                                   .hasArg()
                                   .build();

        excludedFilePatterns = Option.builder("efp")
                                   .longOpt("excludedFilePatterns")
                                   .desc("For .NET agents only - Comma-separated list of files to exclude from scan. Supports wildcards (* = any string, ? = any character). " +
                                           "For example: '?app.dll, *.dll'")
                                   .hasArg()
                                   .build();
    }

}
