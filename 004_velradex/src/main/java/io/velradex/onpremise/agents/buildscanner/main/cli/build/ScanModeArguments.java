/*
 * Holds every setting for a scan run, filled either by the full constructor from parsed options or
 * by the no-arg constructor plus Lombok-generated setters. The explicit getters replace the
 * generated ones where a default is needed. An empty or missing workspace path, excluded-package
 * list or included-file list then yields a fixed fallback instead. mapArguments copies customer,
 * app and branch values into an UpgradeConfiguration after the base class has mapped its own
 * fields.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.integbuild.component.Component;
import io.velradex.onpremise.agents.buildscanner.integbuild.component.ComponentArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.git.configuration.SCMType;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ScanModeArguments extends BaseBuildModeArguments {

	/**
	 * Used by the parser as the module path length when that option is not given on the command
	 * line.
	 */
	public static final int DEFAULT_MOST_SIGNIFICANT_PATH = 2;
    private String customerId;
    private String server;
    private String workspacePath;
    private String branch;
    private String build;
    private String appname;
    private String moduleName;
    private ComponentArguments componentArguments;
    private boolean recursive;
    private String packagesIncluded;
    private String packagesExcluded;
    private String filesIncluded;
    private String filesExcluded;
    private boolean enableNoneZeroErrorCode;
    private String pathToMetaJson;
    private String propertiesFileName;
	/**
	 * Filled from the noPropertiesFile flag.
	 */
	private boolean doNotCreatePropertiesFile;
	private String scmProvider;
	private String scmVersion;
	private String scmBaseUrl;
	private String scm;
	private Integer modulePathLength;
	private String sourcePath;
	private String customFilterFile;
	/**
	 * Neither constructor assigns this field or integBuildDependencies, so both stay null until
	 * their generated setters are called.
	 */
	private SCMType scmType;
	private List<Component> integBuildDependencies;
	/**
	 * The command-line arguments that were not recognized as options.
	 */
	private List<String> leftoverArgs;

	/**
	 * Leaves every other field at its Java default but still creates componentArguments, so code
	 * reading it never meets null.
	 */
	public ScanModeArguments(){
        componentArguments = new ComponentArguments();
    }

	public ScanModeArguments(ModesOptions.ExecMode execMode, BuildGeneralAttributes buildAttributes, String server, String customerId,
                             String workspacePath, String branch, String build, String appname, String moduleName, String componentsFile, boolean recursive,
                             String packagesIncluded, String packagesExcluded, String filesIncluded, String filesExcluded,
                             boolean enableNoneZeroErrorCode, String pathToMetaJson, String propertiesFileName, boolean doNotCreatePropertiesFile,
                             String scmProvider, String scmVersion, String scmBaseUrl, String scm, Integer modulePathLength, String sourcePath, String customFilterFile,
                             List<String> leftoverArgs) {
        super(execMode, buildAttributes);
        this.server = server;
        this.customerId = customerId;
        this.workspacePath = workspacePath;
        this.branch = branch;
        this.build = build;
        this.appname = appname;
		this.moduleName = moduleName;
        this.recursive = recursive;
        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
        this.filesIncluded = filesIncluded;
        this.filesExcluded = filesExcluded;
        this.enableNoneZeroErrorCode = enableNoneZeroErrorCode;
        this.pathToMetaJson = pathToMetaJson;
        this.propertiesFileName = propertiesFileName;
        this.doNotCreatePropertiesFile = doNotCreatePropertiesFile;
        this.scmProvider = scmProvider;
        this.scmVersion = scmVersion;
        this.scmBaseUrl = scmBaseUrl;
        this.scm = scm;
        this.modulePathLength = modulePathLength;
        this.sourcePath = sourcePath;
        this.customFilterFile = customFilterFile;
        this.leftoverArgs = leftoverArgs;

        // componentsFile is null when neither component-file option was given, and it is passed
        // through unchanged.
        componentArguments = new ComponentArguments(componentsFile);
    }

    /**
     * Both null and the empty string fall back to the current directory.
     */
    public String getWorkspacePath() {
        if (StringUtils.isNullOrEmpty(workspacePath)) {
            return ".";
        }
        return workspacePath;
    }

    /**
     * Unlike its neighbours, this getter has no fallback, so null stays null; filesExcluded
     * likewise has no default.
     */
    public String getPackagesIncluded() {
        return packagesIncluded;
    }

    public String getPackagesExcluded() {
        if (StringUtils.isNullOrEmpty(packagesExcluded)) {
            // The fallback applies only when nothing is given. A user-supplied value replaces this
            // whole list rather than adding to it.
            return "*FastClassByGuice*, *ByCGLIB*, *WithCGLIB*, *EnhancerBySpringCGLIB*, *FastClassBySpringCGLIB*, *MockitoMock*";
        }
        return packagesExcluded;
    }

    public String getFilesIncluded() {
        if (StringUtils.isNullOrEmpty(filesIncluded)) {
            // When nothing is given, only jar, war, ear and class files are included; any user
            // value replaces this list entirely.
            return "*.jar,*.war,*.ear,*.class";
        }
        return filesIncluded;
    }

	@Override
	public void mapArguments(UpgradeConfiguration cfg){
		// The base fields are mapped first, then these three values are set; a null customer, app
		// or branch is passed through as null.
		super.mapArguments(cfg);
		cfg.setCustomerId(getCustomerId());
		cfg.setAppName(getAppname());
		cfg.setBranchName(getBranch());
	}
}
