/*
 * Declares the command-line options the build scanner accepts in scan mode or modules mode, built
 * with Apache Commons CLI. The constructor records the exec mode, and the initOtherOptions hook
 * overridden here builds each Option into its own field. getOptions then adds those fields on top
 * of the base class's Options. The exec mode picks the mode flag: SCAN gets a required scan flag,
 * MODULES gets a required modules flag plus modulePathLength, and all other options are registered
 * in every mode. getOptions only reads the fields, so the init hook must have run first, or null
 * Options would be added.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class ScanModeOptions extends BaseBuildModeOptions {

    /**
     * Set once in the constructor. It decides which mode flag initScan builds and which one
     * getOptions registers; for any mode other than SCAN or MODULES, neither flag is built.
     */
    private ModesOptions.ExecMode execMode;
    /**
     * At most one of scan and modules is non-null, depending on execMode.
     */
    private Option scan;
    private Option modules;


    private Option customerId;
    private Option server;
    private Option workspacePath;
    private Option branch;
    private Option build;
    private Option appname;
    private Option moduleName;
    private Option uniqueModuleId;
    private Option dependency;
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
    private Option isLastModule;
    private Option sendContributors;
    private Option scmProvider;
    private Option scmVersion;
    private Option scmBaseUrl;
    private Option scm;
    private Option modulePathLength;

    public ScanModeOptions(ModesOptions.ExecMode execMode) {
        // Assigned before initOptions() so that init steps that switch on execMode, such as
        // initScan, see the chosen mode rather than null.
        this.execMode = execMode;

        initOptions();
    }

    @Override
    protected void initOtherOptions() {
        // Each call assigns only its own fields and none reads another's, so their order does not
        // matter; they only need to finish before getOptions is called.
        initScan();
        initCustomerId();
        initServer();
        initWorkspacePath();
        initBranch();
        initBuild();
        initAppname();
        initModuleName();
        initUniqueModuleId();
        initDependency();
        initDependenciesFile();
        initRecursive();
        initEnableNoneZeroErrorCode();
        initIncludesExcludes();
        initPathToMetaJson();
        initPropertiesFile();
        initIsLastModule();
        initSendContributors();
        initScmParams();
    }

    @Override
    public Options getOptions() {
        // Starts from the base class's Options and appends this class's options to that same
        // object, which is then returned.
        Options options = super.getOptions();
        // There is no default branch, so modes other than SCAN and MODULES register no mode flag
        // at all.
        switch (execMode){
            case SCAN: options.addOption(this.scan); break;
            case MODULES: {
                options.addOption(this.modules);
                // modulePathLength is built only in the MODULES branch of initScan, so adding it
                // in SCAN mode would pass a null Option.
                options.addOption(this.modulePathLength);
                break;
            }
        }

        // From here on, every option is registered regardless of execMode.
        options.addOption(this.customerId);
        options.addOption(this.server);
        options.addOption(this.workspacePath);
        options.addOption(this.branch);
        options.addOption(this.build);
        options.addOption(this.appname);
        options.addOption(this.moduleName);
        options.addOption(this.uniqueModuleId);
        options.addOption(this.dependency);
        options.addOption(this.dependenciesFile);
        options.addOption(this.recursive);
        options.addOption(this.packagesIncluded);
        options.addOption(this.packagesExcluded);
        options.addOption(this.filesIncluded);
        options.addOption(this.filesExcluded);
        options.addOption(this.enableNoneZeroErrorCode);
        options.addOption(this.pathToMetaJson);
        options.addOption(this.propertiesFileName);
        options.addOption(this.noPropertiesFile);
        options.addOption(this.isLastModule);
        options.addOption(this.sendContributors);
        options.addOption(this.scmProvider);
        options.addOption(this.scmVersion);
        options.addOption(this.scmBaseUrl);
        options.addOption(this.scm);


        return options;
    }

    public void initScan() {
        switch (execMode){
            case SCAN: {
                // required() makes Commons CLI parsing throw MissingOptionException if this flag
                // is absent. For example, in SCAN mode a command line without this flag fails at
                // parse time rather than later in the scan.
                this.scan = Option.builder(ModesOptions.ExecMode.SCAN.getValue())
                        .desc("Flag to indicate scan mode")
                        .required()
                        .build();
                break;
            }
            case MODULES: {
                this.modules = Option.builder(ModesOptions.ExecMode.MODULES.getValue())
                        .desc("Flag to indicate show modules mode")
                        .required()
                        .build();
                // modulePathLength is built only here, which keeps it tied to modules mode.
                initModulesScanParams();
                break;
            }
            default: break;
        }
    }

    public void initCustomerId() {
        // hasArg() means the option expects exactly one value after it.
        customerId = Option.builder("customerid")
                .desc("Customer ID (mandatory, unless already exists in configuration file or working with Token). Case-sensitive." )
                .hasArg()
                .build();
    }

    public void initServer() {
        server = Option.builder("server").desc("VelraDex Server URL (mandatory, unless already exists in configuration file).")
                .hasArg()
                .build();
    }

    public void initWorkspacePath() {
        workspacePath = Option.builder("workspacepath").desc("Path to the workspace where the source code exists")
                .hasArg()
                .build();
    }

    public void initBranch() {
        branch = Option.builder("branch").desc("Branch name, case-sensitive.").hasArg()
                .build();
    }

    public void initBuild() {
        build = Option.builder("build").desc("Build id, case-sensitive. Should be unique between builds.")
                .hasArg()
                .build();
    }

    public void initAppname() {
        appname = Option.builder("appname").desc("Application name, case-sensitive")
                .hasArg()
                .build();
    }

    private void initModuleName() {
        moduleName = Option.builder("moduleName").desc("Module name, case-sensitive.")
                .hasArg()
                .build();
    }

    private void initUniqueModuleId() {
        uniqueModuleId = Option.builder("uniqueModuleId").desc("Unique module id, case-sensitive. This value should remain consistent between runs.")
                .hasArg()
                .build();
    }

    public void initDependency() {
        // "d" is the short name and "dependency" the long one, so both spellings resolve to this
        // one Option. Because it takes a single argument, each repeated occurrence contributes one
        // more value.
        dependency = Option.builder("d").longOpt("dependency")
                .desc("Project dependencies. Pattern should be a semicolon-separated AppName@Branch@Build list. May be specified more than once. For example:" +
                        "\"TodoListApp@master@12345\".")
                .hasArg()
                .build();
    }

    public void initDependenciesFile() {
        // Only the file path is taken here; the JSON content shown in the description is not read
        // or checked by this option.
        this.dependenciesFile = Option.builder("dependenciesFile")
                .desc("A path to a json file that is in the following format: [{\"appName\":\"\",\"branch\":\"\",\"build\":\"\"},{...}]")
                .hasArg()
                .build();
    }

    public void initRecursive() {
        // Has no hasArg(), so it is a presence-only flag; the same holds for
        // enableNoneZeroErrorCode, noPropertiesFile and isLastModule.
        recursive = Option.builder("r").longOpt("recursive")
                .desc("Starts a recursive search for JARs & WARs in folder specified by the 'workspacepath' option")
                .build();
    }

    private void initEnableNoneZeroErrorCode() {
        enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode")
                .desc("Indicates that the Build Scanner should return with error code in case of scan failure. On: return 1, Off: return 0")
                .build();
    }

    public void initIncludesExcludes() {
        // The comma-separated list arrives as one raw string; splitting and wildcard matching are
        // not done by the option itself.
        packagesIncluded = Option.builder("pi").longOpt("packagesincluded")
                .desc("Comma-separated list of packages to scan. Supports wildcards (* = any string, ? = any character). For example:" +
                "'com.example.* ,io.*.demo, com.?ello.world'")
                .hasArg()
                .build();
        packagesExcluded = Option.builder("pe").longOpt("packagesexcluded")
                .desc("Comma-separated list of packages to exclude from scan. Supports wildcards (* = any string, ? = any character). For example: " +
                        "'com.example.* ,io.*.demo, com.?ello.world'")
                .hasArg()
                .build();
        filesIncluded = Option.builder("fi").longOpt("filesincluded")
                .desc("filesincluded")
                .hasArg()
                .build();
        filesExcluded = Option.builder("fe").longOpt("filesexcluded")
                .desc("Comma-separated list of files to exclude from scan. Supports wildcards (* = any string, ? = any character). For example: " +
                "'*-with-dependencies.jar , bad-bad?.war, *-source.jar'")
                .hasArg()
                .build();

    }

    private void initPathToMetaJson() {
        pathToMetaJson = Option.builder("pathToMetaJson")
                .desc("Path to a json file with metadata about the build.")
                .hasArg()
                .build();
    }

    public void initPropertiesFile() {
        propertiesFileName = Option.builder("pfn").longOpt("propertiesFileName")
                .desc("Path in which to create the Velradex properties name. Default is 'velradex.properties'.")
                .hasArg()
                .build();
        // Not placed in an OptionGroup with propertiesFileName, so the parser accepts both options
        // together without rejecting either.
        noPropertiesFile = Option.builder("npf").longOpt("noPropertiesFile")
                .desc("Do not generate 'velradex.properties' file.")
                .build();
    }

    private void initIsLastModule() {
        this.isLastModule = Option.builder("isLastModule")
                .desc("Is current module is last in build.")
                .build();
    }

    private void initSendContributors() {
        // Unlike the other yes/no style options here, this one takes an argument, so a value must
        // follow it on the command line.
        this.sendContributors = Option.builder("sendContributors")
                .desc("Send contributor details for advanced committer reports and features.")
                .hasArg()
                .build();
    }

    private void initScmParams() {
        // The parser does not limit the value to the providers named in the description; any
        // string is accepted at this stage. The same applies to scmVersion, scmBaseUrl and scm.
        this.scmProvider = Option.builder("scmProvider")
                .desc("The provider name of your Source Control Management (SCM) tool. " +
                        "Supported values are 'Github', 'Bitbucket' and 'Gitlab'. If not used, 'Github' is assumed.")
                .hasArg()
                .build();
        this.scmVersion = Option.builder("scmVersion")
                .desc("The version of your Source Control Management (SCM) tool. " +
                        "If left blank, cloud version is assumed. Otherwise, specify the version of your on-premise server.")
                .hasArg()
                .build();
        this.scmBaseUrl = Option.builder("scmBaseUrl")
                .desc("The URL to the repository which contains the code. If left blank, the url of the remote GIT origin is being used.")
                .hasArg()
                .build();
        this.scm = Option.builder("scm")
                .desc("The name of your Source Control Management (SCM) tool. " +
                        "Supported values are 'git' and 'none'. If not used, 'git' is assumed.")
                .hasArg()
                .build();
    }

    private void initModulesScanParams() {
        // type(Number.class) lets Commons CLI's getParsedOptionValue convert the argument, so "3"
        // becomes a Long 3 and "2.5" becomes a Double. The default of 2 named in the description
        // is not set on this Option.
        modulePathLength = Option.builder("modulePathLength").type(Number.class)
                .desc("The length of the modules most significant path. If not provides, the default value 2 is assumed.")
                .hasArg()
                .build();
    }
}
