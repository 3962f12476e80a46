/*
 * Defines the commons-cli options for configuration mode. It adds the build, branch, session and
 * .NET filter options to the option set returned by BaseConfigModeOptions. The constructor passes
 * the mode name and description to the base class and then calls initOptions. The fields added in
 * getOptions are assigned in initOtherOptions, so they have to be built before getOptions runs.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class ConfigModeOptions extends BaseConfigModeOptions {

    private Option buildname;
    private Option branchname;
    private Option buildsessionid;
    private Option buildsessionidfile;
    private Option includedFilePatterns;
    private Option excludedFilePatterns;

    private Option includedNamespaces;
    private Option excludedNamespaces;

    /**
     * The base class receives the mode's option name and description.
     */
    public ConfigModeOptions() {
        super(CliConstants.MODES.CONFIG, "Flag to indicate configuration mode", true);
        initOptions();
    }

    @Override
    public Options getOptions() {
        // Starts from the base class's set and adds this mode's options to that same Options
        // object.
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
        // Both build name and branch name are marked required, so commons-cli parsing fails with a
        // missing-option error if either one is absent.
        buildname = Option.builder("buildname")
                .desc("Build id, case-sensitive. Should be unique between builds.")
                .hasArg()
                .required()
                .build();

        branchname = Option.builder("branchname")
                .desc("Branch name, case-sensitive.")
                .hasArg()
                .required()
                .build();

        // The session id and the session id file are optional and each take one argument.
        buildsessionid = Option.builder("buildsessionid")
                .desc("Provide build session id manually, case-sensitive.")
                .hasArg()
                .build();

        buildsessionidfile = Option.builder("buildsessionidfile").
                desc("Path to a file to save the build session id in (default: <user.dir>/buildSessionId.txt).")
                .hasArg().build();

        // The namespace and file-pattern options each have a short and a long name, so commons-cli
        // accepts either of them, for example -in or --includedNamespaces.
        includedNamespaces = Option.builder("in")
                .longOpt("includedNamespaces")
                .desc("For .NET agents only - Comma-separated list of namespaces to scan. " +
                        "Supports wildcards (* = any string, ? = any character). " +
                        "For example:'com.example.* ,io.*.demo, com.?ello.world'")
                .hasArg()
                .build();

        excludedNamespaces = Option.builder("en")
                .longOpt("excludedNamespaces")
                .desc("For .NET agents only - Comma-separated list of namespaces to exclude from scan. " +
                        "Supports wildcards (* = any string, ? = any character). " +
                        "For example: 'com.example.* ,io.*.demo, com.?ello.world'")
                .hasArg()
                .build();

        // Each pattern option takes one comma-separated string. Splitting it and matching the
        // wildcards happen outside this class.
        includedFilePatterns = Option.builder("ifp")
                .longOpt("includedFilePatterns")
                .desc("For .NET agents only - Comma-separated list of files to scan. " +
                        "Supports wildcards (* = any string, ? = any character). " +
                        "For example:'?app.dll, *.dll'")
                .hasArg()
                .build();

        excludedFilePatterns = Option.builder("efp")
                .longOpt("excludedFilePatterns")
                .desc("For .NET agents only - Comma-separated list of files to exclude from scan. " +
                        "Supports wildcards (* = any string, ? = any character). " +
                        "For example: '?app.dll, *.dll'")
                .hasArg()
                .build();
    }
}
