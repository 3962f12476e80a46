/*
 * Holds the scan-mode command-line options on top of the base build-mode arguments: connection and
 * session values go to the parent, and every scan-specific option is stored as given. Several
 * getters replace blank stored values with defaults, so callers should read options through
 * getters rather than fields. mapArguments then copies the base options plus customer, app and
 * branch into an UpgradeConfiguration.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Lombok skips generating getters that already exist, so the hand-written getters below are the
 * ones callers get; equals and hashCode also include the base-class fields because of callSuper.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class ScanModeArguments extends BaseBuildModeArguments {
    public static final int DEFAULT_MOST_SIGNIFICANT_PATH = 2;
    private String customerId;
    private String server;
    private String workspacePath;
    private String branch;
    private String build;

    private String appname;

    @Deprecated
    private String moduleName;
    private String uniqueModuleId;

    private String[] dependencies;
    private String dependenciesFile;
    private boolean recursive;

    private String packagesIncluded;
    private String packagesExcluded;

    private String filesIncluded;
    private String filesExcluded;

    private boolean enableNoneZeroErrorCode;


    private String pathToMetaJson;
    private String propertiesFileName;

    private boolean doNotCreatePropertiesFile;

    private boolean isLastModule;

    private boolean sendContributors;

    private String scmProvider;
    private String scmVersion;
    private String scmBaseUrl;
    private String scm;
    private Integer modulePathLength;

    /**
     * No validation or defaulting happens here; null or empty values are stored as-is and only
     * turned into defaults when the matching getter is read.
     */
    public ScanModeArguments(ModesOptions.ExecMode execMode, String token, String tokenFile,
                             String server, String proxy, String buildSessionId, String buildSessionIdFile,
                             String customerId, String workspacePath, String branch, String build, String appname,
                             String moduleName, String uniqueModuleId, String[] dependencies, String dependenciesFile,
                             boolean recursive, String packagesIncluded, String packagesExcluded, String filesIncluded,
                             String filesExcluded, boolean enableNoneZeroErrorCode, String pathToMetaJson, String propertiesFileName,
                             boolean doNotCreatePropertiesFile, boolean isLastModule, boolean sendContributors,
                             String scmProvider, String scmVersion, String scmBaseUrl, String scm,
                             Integer modulePathLength) {
        super(execMode, token, tokenFile, proxy, buildSessionId, buildSessionIdFile);
        this.server = server;
        this.customerId = customerId;
        this.workspacePath = workspacePath;
        this.branch = branch;
        this.build = build;
        this.appname = appname;
        this.moduleName = moduleName;
        this.uniqueModuleId = uniqueModuleId;
        this.dependencies = dependencies;
        this.dependenciesFile = dependenciesFile;
        this.recursive = recursive;
        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
        this.filesIncluded = filesIncluded;
        this.filesExcluded = filesExcluded;
        this.enableNoneZeroErrorCode = enableNoneZeroErrorCode;

        this.pathToMetaJson = pathToMetaJson;
        this.propertiesFileName = propertiesFileName;
        this.doNotCreatePropertiesFile = doNotCreatePropertiesFile;

        this.isLastModule = isLastModule;
        this.sendContributors = sendContributors;
        this.scmProvider = scmProvider;
        this.scmVersion = scmVersion;
        this.scmBaseUrl = scmBaseUrl;
        this.scm = scm;
        this.modulePathLength = modulePathLength;
    }

    public String getWorkspacePath() {
        // A blank path resolves to ".", the process working directory.
        if(StringUtils.isNullOrEmpty(workspacePath)){
            return ".";
        }

        return workspacePath;
    }

    public String getPackagesIncluded() {
        // A blank include list becomes "*", so every package is included.
        if(StringUtils.isNullOrEmpty(packagesIncluded)) {
            return "*";
        }
        return packagesIncluded;
    }

    public String getPackagesExcluded() {
        // With no explicit exclusion, classes whose names match the listed runtime-generated proxy
        // and mock patterns are left out of the scan.
        if(StringUtils.isNullOrEmpty(packagesExcluded)){
            return "*FastClassByGuice*, *ByCGLIB*, *WithCGLIB*, *EnhancerBySpringCGLIB*, *FastClassBySpringCGLIB*, *MockitoMock*";
        }
        return packagesExcluded;
    }

    public String getFilesIncluded() {
        // A blank file filter falls back to jar, war, ear and class files.
        if(StringUtils.isNullOrEmpty(filesIncluded)){
            return "*.jar,*.war,*.ear,*.class";
        }
        return filesIncluded;
    }

    public String getUniqueModuleId(){
        // Falls back to the deprecated moduleName, so the result is still null or empty when both
        // values are blank.
        if(StringUtils.isNullOrEmpty(uniqueModuleId)){
            return moduleName;
        }
        return uniqueModuleId;
    }

    public boolean isReportEmptyModule(){
        // The system property is read on every call and never cached; when it is absent,
        // equalsIgnoreCase gets null and returns false, so "TRUE" gives true while "yes" gives
        // false.
        String reportEmptyModule = System.getProperty("sl.reportEmptyModule");
        return "true".equalsIgnoreCase(reportEmptyModule);
    }

    @Override
    public void mapArguments(UpgradeConfiguration cfg){
        // The parent mapping runs first, so these three setters win over anything it wrote to the
        // same settings; these getters apply no defaults, so null values pass straight through.
        super.mapArguments(cfg);
        cfg.setCustomerId(getCustomerId());
        cfg.setAppName(getAppname());
        cfg.setBranchName(getBranch());
    }

}
