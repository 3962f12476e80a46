/*
 * Builds the commons-cli option set for the '-scan' and '-modules' modes. The constructor stores
 * the mode, then initOptions is called; the overridden initOtherOptions creates one Option per
 * field, reading the mode to build the mode flag. getOptions then takes the base class's options
 * and registers the mode flag and every other option, adding modulePathLength only in modules
 * mode. Options that take a value are built with hasArg; options without it are plain presence
 * flags.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.DESC;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

/**
 * Options of the '-scan' and '-modules' modes (the mode decides which flag is required; '-modules'
 * also accepts '-modulePathLength'). ScanModeArgsParser reads each of them by name.
 */
public class ScanModeOptions extends BaseBuildModeOptions {

    /**
     * Chooses which mode flag is created and whether modulePathLength is offered; it is final and
     * set once by the constructor.
     */
    private final ModesOptions.ExecMode execMode;

    /**
     * Each of these is created in initOtherOptions and only takes effect on the command line once
     * getOptions registers it.
     */
    private Option mode;
    private Option customerId;
    private Option server;
    private Option workspacePath;
    private Option branch;
    private Option build;
    private Option appname;
    private Option moduleName;
    private Option componentFile;
    private Option dependenciesFile;
    private Option recursive;
    private Option packagesIncluded;
    private Option packagesExcluded;
    private Option filesIncluded;
    private Option filesExcluded;
    private Option enableNoneZeroErrorCode;
    private Option pathToMetaJson;
    private Option propertiesFileName;
    private Option noPropertiesFile;
    private Option scmProvider;
    private Option scmVersion;
    private Option scmBaseUrl;
    private Option scm;
    private Option modulePathLength;
    private Option sourcePath;
    private Option customFilterFile;

    /**
     * initOtherOptions dereferences execMode, so the mode is stored before initOptions is called.
     */
    public ScanModeOptions(ModesOptions.ExecMode execMode) {
        this.execMode = execMode;
        initOptions();
    }

    @Override
    public Options getOptions() {
        // The base class's options come first; Options.addOption returns the same Options
        // instance, which is what lets the long chain below work.
        Options options = super.getOptions();
        options.addOption(mode);
        // modulePathLength is registered only for '-modules', so in '-scan' mode it is not a known
        // option.
        if (execMode == ModesOptions.ExecMode.MODULES) {
            options.addOption(modulePathLength);
        }
        options.addOption(customerId)
                .addOption(server)
                .addOption(workspacePath)
                .addOption(branch)
                .addOption(build)
                .addOption(appname)
                .addOption(moduleName)
                .addOption(componentFile)
                .addOption(dependenciesFile)
                .addOption(recursive)
                .addOption(packagesIncluded)
                .addOption(packagesExcluded)
                .addOption(filesIncluded)
                .addOption(filesExcluded)
                .addOption(enableNoneZeroErrorCode)
                .addOption(pathToMetaJson)
                .addOption(propertiesFileName)
                .addOption(noPropertiesFile)
                .addOption(scmProvider)
                .addOption(scmVersion)
                .addOption(scmBaseUrl)
                .addOption(scm)
                .addOption(sourcePath)
                .addOption(customFilterFile);
        return options;
    }

    @Override
    protected void initOtherOptions() {
        // The mode creates its own flag, so the option registered here always matches the mode
        // given to the constructor.
        mode = execMode.createOption();
        customerId = withArg(ARGS.CUSTOMER,
                "Customer ID (mandatory, unless already exists in configuration file or working with Token). Case-sensitive.");
        server = withArg(ARGS.SERVER, "VelraDex Server URL (mandatory, unless already exists in configuration file).");
        workspacePath = withArg(ARGS.WSPACE, "Path to the workspace where the source code exists");
        branch = withArg(ARGS.SCAN_BRANCH, DESC.BRANCH);
        build = withArg(ARGS.SCAN_BUILD, DESC.BUILD);
        appname = withArg(ARGS.APP, DESC.APP);
        moduleName = withArg(ARGS.MODULE_NAME, "Module name, case-sensitive.");
        // The component and dependencies file options each have a short and a long name; the
        // dependencies option is a deprecated alias whose description points users to the
        // component file option.
        componentFile = Option.builder(ARGS.COMPONENT_FILE_SHORT).longOpt(ARGS.COMPONENT_FILE)
                .desc(DESC.COMPONENT_FILE).hasArg().build();
        dependenciesFile = Option.builder(ARGS.DEPENDENCIES_FILE_SHORT).longOpt(ARGS.DEPENDENCIES_FILE)
                .desc("Deprecated, use '" + ARGS.COMPONENT_FILE + "' instead").hasArg().build();
        // Without hasArg this is a presence flag; the non-zero error code and no-properties-file
        // options are flags in the same way.
        recursive = Option.builder(ARGS.RECURSIVE_SHORT).longOpt(ARGS.RECURSIVE)
                .desc("Starts a recursive search for JARs & WARs in folder specified by the 'workspacepath' option").build();
        packagesIncluded = Option.builder(ARGS.PACKAGES_INCLUDED_SHORT).longOpt(ARGS.PACKAGES_INCLUDED)
                .desc(DESC.PACKAGES_INCLUDED).hasArg().build();
        packagesExcluded = Option.builder(ARGS.PACKAGES_EXCLUDED_SHORT).longOpt(ARGS.PACKAGES_EXCLUDED)
                .desc(DESC.PACKAGES_EXCLUDED).hasArg().build();
        filesIncluded = Option.builder(ARGS.SCAN_FILES_INCLUDED_SHORT).longOpt(ARGS.SCAN_FILES_INCLUDED)
                .desc(DESC.SCAN_FILES_INCLUDED).hasArg().build();
        filesExcluded = Option.builder(ARGS.SCAN_FILES_EXCLUDED_SHORT).longOpt(ARGS.SCAN_FILES_EXCLUDED)
                .desc(DESC.SCAN_FILES_EXCLUDED).hasArg().build();
        enableNoneZeroErrorCode = Option.builder(ARGS.NON_ZERO_CODE).desc(DESC.NON_ZERO_CODE).build();
        pathToMetaJson = withArg(ARGS.PATH_TO_META_JSON, "Path to a json file with metadata about the build.");
        // Has the short name 'pfn' plus the long name from ARGS.PROPS_FILE; the flag that turns
        // the file off works the same way with 'npf'.
        propertiesFileName = Option.builder("pfn").longOpt(ARGS.PROPS_FILE)
                .desc("Path in which to create the Velradex properties name. Default is 'velradex.properties'.")
                .hasArg().build();
        noPropertiesFile = Option.builder("npf").longOpt(ARGS.NO_PROPS_FILE)
                .desc("Do not generate 'velradex.properties' file.").build();
        scmProvider = withArg(ARGS.SCM_PROVIDER, "The provider name of your Source Control Management (SCM) tool. "
                + "Supported values are 'Github', 'Bitbucket' and 'Gitlab'. If not used, 'Github' is assumed.");
        scmVersion = withArg(ARGS.SCM_VERSION, "The version of your Source Control Management (SCM) tool. "
                + "If left blank, cloud version is assumed. Otherwise, specify the version of your on-premise server.");
        scmBaseUrl = withArg(ARGS.SCM_BASE_URL,
                "The URL to the repository which contains the code. If left blank, the url of the remote GIT origin is being used.");
        scm = withArg(ARGS.SCM, "The name of your Source Control Management (SCM) tool. "
                + "Supported values are 'git' and 'none'. If not used, 'git' is assumed.");
        // Typed as Number so its value can be read as a number through commons-cli's parsed-value
        // lookup; it has only this one name, and the default of 2 mentioned in the description is
        // not set on the option itself.
        modulePathLength = Option.builder("modulePathLength").type(Number.class)
                .desc("The length of the modules most significant path. If not provides, the default value 2 is assumed.")
                .hasArg().build();
        sourcePath = withArg(ARGS.SOURCE_PATH,
                "Path to the sources root, used to match Groovy classes with their sources (default: the 'workspacepath')");
        customFilterFile = withArg(ARGS.CUSTOM_FILTER_FILE, DESC.CUSTOM_FILTER_FILE);
    }

    /**
     * Builds an option that takes exactly one value and has only a short name, with no long form.
     */
    private static Option withArg(String name, String description) {
        return Option.builder(name).desc(description).hasArg().build();
    }
}
