/*
 * Defines the command-line options accepted in scan mode, using Apache Commons CLI. The
 * constructor calls init methods that each build one or more Option objects into fields, and
 * getOptions gathers every field into an Options set for a parser. Options built with hasArg take
 * one value. The rest, such as recursive, noPropertiesFile and isLastModule, are presence flags.
 * Only scan is marked required, so every other setting passes parsing when absent, including ones
 * the help text calls mandatory.
 */
package io.velradex.javaBuildAgent.entity;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Holds one Option per scan-mode setting so each definition is built once and handed to a parser
 * through getOptions; the class itself parses nothing.
 */
public class ScanModeOptions {

    //Options definitions:
    private Option scan;
    private Option customerId;
    private Option token;
    private Option tokenFile;
    private Option server;
    private Option proxy;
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
    private Option baseSourceFolder;
    private Option propertiesFileName;
    private Option noPropertiesFile;
    private Option buildSessionId;
    private Option buildSessionIdFile;
    private Option isLastMOdule;


    /**
     * Each field is assigned by exactly one call here (initIncludesExcludes sets four fields and
     * initPropertiesFile sets two), so the order of these calls does not matter, but all of them
     * must run before getOptions.
     */
    public ScanModeOptions() {
        initScan();
        initCustomerId();
        initToken();
        initTokenFile();
        initServer();
        initProxy();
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
        initBaseSourceFolder();
        initPropertiesFile();
        initBuildSessionId();
        initBuildSessionIdFile();
        initIsLastModule();
    }

    /**
     * Returns a new Options container on each call, filled with the same Option instances, so
     * adding or removing entries in one result does not change the fields or later results.
     */
    public Options getOptions() {

        Options options = new Options();

        options.addOption(this.scan);
        options.addOption(this.customerId);
        options.addOption(this.token);
        options.addOption(this.tokenFile);
        options.addOption(this.server);
        options.addOption(this.proxy);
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
        options.addOption(this.baseSourceFolder);
        options.addOption(this.propertiesFileName);
        options.addOption(this.noPropertiesFile);
        options.addOption(this.buildSessionId);
        options.addOption(this.buildSessionIdFile);
        options.addOption(this.isLastMOdule);
        
        return options;
    }

    public void initScan(){
        // Option.builder with only a name uses that name as the short option, so it is written as
        // -scan; being marked required, a Commons CLI parser rejects any command line that lacks
        // it.
        scan = Option.builder("scan")
                .desc("Flag to indicate scan mode")
                .required()
                .build();
    }

    public void initCustomerId(){
        // Takes one value; the 'mandatory unless' rule in the help text is not enforced by this
        // definition, which is not required, so a missing customer id passes parsing.
        customerId = Option.builder("customerid")
                .desc("Customer ID (mandatory, unless already exists in configuration file or working with Token). Case-sensitive.")
                .hasArg()
                .build();
    }

    public void initToken(){
        token = Option.builder("token")
                .desc("Token (mandatory, unless working with Customer Id). Case-sensitive.")
                .hasArg()
                .build();
    }

    public void initTokenFile() {
        // The value is a path to a file, not the token text itself.
        tokenFile = Option.builder("tokenfile")
                .desc("Path to file containing the access token generated from the VelraDex server.")
                .hasArg()
                .build();
    }

    public void initServer(){
        server = Option.builder("server")
                .desc("VelraDex Server URL (mandatory, unless already exists in configuration file).")
                .hasArg()
                .build();
    }

    public void initProxy(){
        // The URL form in the help text is not checked here; any single string is accepted as the
        // value.
        proxy = Option.builder("proxy")
                .desc("Proxy server (optional, must be a valid URL. in the form of 'http://127.0.0.1:3333')")
                .hasArg()
                .build();
    }

    public void initWorkspacePath(){
        workspacePath = Option.builder("workspacepath")
                .desc("Path to the workspace where the source code exists")
                .hasArg()
                .build();
    }

    public void initBranch(){
        branch = Option.builder("branch")
                .desc("Branch name, case-sensitive.")
                .hasArg()
                .build();
    }

    public void initBuild(){
        // Single value; uniqueness across builds is stated only in the help text and is not
        // checked by the parser.
        build = Option.builder("build")
                .desc("Build id, case-sensitive. Should be unique between builds.")
                .hasArg()
                .build();
    }

    public void initAppname(){
        appname = Option.builder("appname")
                .desc("Application name, case-sensitive.")
                .hasArg()
                .build();
    }

    private void initModuleName() {
        // This name is camelCase, unlike the lowercase names above, and Commons CLI matches names
        // case-sensitively, so it must be typed as -moduleName exactly.
        moduleName = Option.builder("moduleName")
                .desc("Module name, case-sensitive.")
                .hasArg()
                .build();
    }

    private void initUniqueModuleId() {
        uniqueModuleId = Option.builder("uniqueModuleId")
                .desc("Unique module id, case-sensitive. This value should remain consistent between runs.")
                .hasArg()
                .build();
    }

    public void initDependency(){
        // Registered under short name d and long name dependency, so -d and --dependency reach the
        // same option; the parser keeps the raw string, e.g. 'A@main@1;B@dev@7', without splitting
        // it into entries.
        dependency = Option.builder("d").longOpt("dependency")
                .desc("Project dependencies. Pattern should be a semicolon-separated AppName@Branch@Build list. May be specified more than once. For example:\"TodoListApp@master@12345\".")
                .hasArg()
                .build();
    }

    public void initDependenciesFile(){
        // The value is a path; the JSON layout in the help text is not read or checked at parse
        // time.
        dependenciesFile = Option.builder("dependenciesFile")
                .desc("A path to a json file that is in the following format: [{\"appName\":\"\",\"branch\":\"\",\"build\":\"\"},{...}]")
                .hasArg()
                .build();
    }

    public void initRecursive(){
        // No hasArg, so -r or --recursive is a presence flag with no value.
        recursive = Option.builder("r").longOpt("recursive")
                .desc("Starts a recursive search for JARs & WARs in folder specified by the 'workspacepath' option")
                .build();
    }

    private void initEnableNoneZeroErrorCode() {
        // Flag only; per its help text, present means a failed scan returns 1 and absent means 0.
        enableNoneZeroErrorCode = Option.builder("enableNoneZeroErrorCode")
                .desc("Indicates that the Build Scanner should return with error code in case of scan failure. On: return 1, Off: return 0")
                .build();
    }

    public void initIncludesExcludes(){
        // Sets four related filter options, each with a two-letter short name and a long name,
        // each taking one comma-separated value such as 'com.example.*,io.*.demo' that the parser
        // leaves unsplit.
        packagesIncluded = Option.builder("pi").longOpt("packagesincluded")
                .desc("Comma-separated list of packages to scan. Supports wildcards (* = any string, ? = any character). For example:'com.example.* ,io.*.demo, com.?ello.world'")
                .hasArg()
                .build();
        packagesExcluded = Option.builder("pe").longOpt("packagesexcluded")
                .desc("Comma-separated list of packages to exclude from scan. Supports wildcards (* = any string, ? = any character). For example: 'com.example.* ,io.*.demo, com.?ello.world'")
                .hasArg()
                .build();
        filesIncluded = Option.builder("fi").longOpt("filesincluded")
                .desc("Comma-separated list of files to scan. Supports wildcards (* = any string, ? = any character). For example: 'original-*.jar ,demo?.jar")
                .hasArg()
                .build();
        filesExcluded = Option.builder("fe").longOpt("filesexcluded")
                .desc("Comma-separated list of files to exclude from scan. Supports wildcards (* = any string, ? = any character). For example: '*-with-dependencies.jar , bad-bad?.war, *-source.jar'")
                .hasArg()
                .build();
    }

    private void initPathToMetaJson() {
        pathToMetaJson = Option.builder("pathToMetaJson")
                .desc("Path to a json file with metadata about the build.")
                .hasArg()
                .build();
    }

    private void initBaseSourceFolder() {
        baseSourceFolder = Option.builder("baseSourceFolder")
                .desc("Relative path from user.dir to the working folder.")
                .hasArg()
                .build();
    }

    public void initPropertiesFile() {
        // propertiesFileName takes a path value while noPropertiesFile is a plain flag; the parser
        // does not stop both from being given together.
        propertiesFileName = Option.builder("pfn").longOpt("propertiesFileName")
                .desc("Path in which to create the Velradex properties name. Default is 'velradex.properties'.")
                .hasArg()
                .build();
        noPropertiesFile = Option.builder("npf").longOpt("noPropertiesFile")
                .desc("Do not generate 'velradex.properties' file.")
                .build();
    }

    private void initBuildSessionId() {
        // buildsessionid and buildsessionidfile mirror token and tokenfile: one takes the id
        // itself, the other a file path.
        buildSessionId = Option.builder("buildsessionid")
                .desc("Build Session Id, case-sensitive.")
                .hasArg()
                .build();
    }

    private void initBuildSessionIdFile() {
        buildSessionIdFile = Option.builder("buildsessionidfile")
                .desc("Build session id from file, case-sensitive.")
                .hasArg()
                .build();
    }

    private void initIsLastModule() {
        // Presence flag only, with the command-line name isLastModule.
        isLastMOdule = Option.builder("isLastModule")
                .desc("Is current module is last in build.")
                .build();
    }
}
