/*
 * Carries every setting for scan mode as plain fields with getters and setters, filled either by
 * the positional constructor or field by field after the no-arg one. Several getters return a
 * default instead of a null or empty field: workspace path, included packages, excluded packages
 * and included files. isReportEmptyModule keeps no field and reads a JVM system property on every
 * call. isLastModule has no setter, so it can only be set through the full constructor and stays
 * false after the no-arg one.
 */
package io.velradex.javaBuildAgent.entity;

import io.velradex.onpremise.agents.commons.StringUtils;

public class ScanModeArguments {

    private String customerId;
    private String token;
    private String tokenFile;
    private String server;
    private String proxy;
    private String workspacePath;
    private String branch;
    private String build;
    private String appname;
    private String moduleName;
    private String uniqueModuleId;
    /**
     * The array is stored and returned by reference, so changes made by a caller to the returned
     * array are seen here.
     */
    private String[] dependencies;
    private String dependenciesFile;
    private boolean recursive;
    private String packagesIncluded;
    private String packagesExcluded;
    private String filesIncluded;
    private String filesExcluded;
    private boolean enableNoneZeroErrorCode;
    private String pathToMetaJson;
    private String baseSourceFolder;
    private String propertiesFileName;
    private boolean doNotCreatePropertiesFile;
    private String buildSessionId;
    private String buildSessionIdFile;
    private boolean isLastModule;

    /**
     * Returned by getFilesIncluded whenever filesIncluded is null or empty.
     */
    private final String DEFAULT_FILES_INCLUDED = "*.jar,*.war,*.ear;*.class";
    /**
     * Returned by getWorkspacePath when no path is set, so scanning starts from the process's
     * current directory.
     */
    private final String DEFAULT_WORKSPACE_PATH = ".";

    public ScanModeArguments() {
    }

    /**
     * Twenty-six positional parameters; the parameter named dependenciesFiles fills the
     * dependenciesFile field. The four booleans are spread through the list, so a misplaced one
     * compiles without warning.
     */
    public ScanModeArguments(String customerId, String token, String tokenFile, String server, String proxy, String workspacePath, String branch, String build, String appname, String moduleName, String uniqueModuleId, String[] dependencies, String dependenciesFiles, boolean recursive, String packagesIncluded, String packagesExcluded, String filesIncluded, String filesExcluded, boolean enableNoneZeroErrorCode, String pathToMetaJson, String baseSourceFolder, String propertiesFileName, boolean doNotCreatePropertiesFile, String buildSessionId, String buildSessionIdFile, boolean isLastModule) {
        this.customerId = customerId;
        this.token = token;
        this.tokenFile = tokenFile;
        this.server = server;
        this.proxy = proxy;
        this.workspacePath = workspacePath;
        this.branch = branch;
        this.build = build;
        this.appname = appname;
        this.moduleName = moduleName;
        this.uniqueModuleId = uniqueModuleId;
        this.dependencies = dependencies;
        this.dependenciesFile = dependenciesFiles;
        this.recursive = recursive;
        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
        this.filesIncluded = filesIncluded;
        this.filesExcluded = filesExcluded;
        this.enableNoneZeroErrorCode = enableNoneZeroErrorCode;
        this.pathToMetaJson = pathToMetaJson;
        this.baseSourceFolder = baseSourceFolder;
        this.propertiesFileName = propertiesFileName;
        this.doNotCreatePropertiesFile = doNotCreatePropertiesFile;
        this.buildSessionId = buildSessionId;
        this.buildSessionIdFile = buildSessionIdFile;
        this.isLastModule = isLastModule;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    /**
     * An empty string counts the same as null: after setWorkspacePath(""), this returns ".".
     */
    public String getWorkspacePath() {
        if(StringUtils.isNullOrEmpty(workspacePath)){
            return DEFAULT_WORKSPACE_PATH;
        }
        return workspacePath;
    }

    public void setWorkspacePath(String workspacePath) {
        this.workspacePath = workspacePath;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String[] getDependencies() {
        return dependencies;
    }

    public void setDependencies(String[] dependencies) {
        this.dependencies = dependencies;
    }

    public String getDependenciesFile() {
        return dependenciesFile;
    }

    public void setDependenciesFile(String dependenciesFile) {
        this.dependenciesFile = dependenciesFile;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    /**
     * Falls back to "*", which under the wildcard rules matches any package, so an unset value
     * includes everything.
     */
    public String getPackagesIncluded() {
        if(StringUtils.isNullOrEmpty(packagesIncluded)){
            return "*";
        }
        return packagesIncluded;
    }

    public void setPackagesIncluded(String packagesIncluded) {
        this.packagesIncluded = packagesIncluded;
    }

    /**
     * The fallback is five wildcard patterns separated by a comma and a space, matching class
     * names generated by Guice, CGLIB, Mockito and Spring. Any non-empty value replaces the whole
     * list rather than adding to it, so a caller who still wants these exclusions must repeat
     * them.
     */
    public String getPackagesExcluded() {
        if (StringUtils.isNullOrEmpty(packagesExcluded)) {
            return "*FastClassByGuice*, *ByCGLIB*, *EnhancerByMockitoWithCGLIB*, " +
                                  "*EnhancerBySpringCGLIB*, *FastClassBySpringCGLIB*";
        }
        return packagesExcluded;
    }

    public void setPackagesExcluded(String packagesExcluded) {
        this.packagesExcluded = packagesExcluded;
    }

    /**
     * Like the other defaulted getters, both null and "" lead to the default.
     */
    public String getFilesIncluded() {
        if(StringUtils.isNullOrEmpty(filesIncluded)){
            return DEFAULT_FILES_INCLUDED;
        }
        return filesIncluded;
    }

    public void setFilesIncluded(String filesIncluded) {
        this.filesIncluded = filesIncluded;
    }

    /**
     * No default here, so this can return null when nothing was set.
     */
    public String getFilesExcluded() {
        return filesExcluded;
    }

    public void setFilesExcluded(String filesExcluded) {
        this.filesExcluded = filesExcluded;
    }

    public boolean isEnableNoneZeroErrorCode() {
        return enableNoneZeroErrorCode;
    }

    public void setEnableNoneZeroErrorCode(boolean enableNoneZeroErrorCode) {
        this.enableNoneZeroErrorCode = enableNoneZeroErrorCode;
    }

    public String getPathToMetaJson() {
        return pathToMetaJson;
    }

    public void setPathToMetaJson(String pathToMetaJson) {
        this.pathToMetaJson = pathToMetaJson;
    }

    public String getBaseSourceFolder() {
        return baseSourceFolder;
    }

    public void setBaseSourceFolder(String baseSourceFolder) {
        this.baseSourceFolder = baseSourceFolder;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenFile() {
        return tokenFile;
    }

    public void setTokenFile(String tokenFile) {
        this.tokenFile = tokenFile;
    }

    public String getPropertiesFileName() {
        return propertiesFileName;
    }

    public void setPropertiesFileName(String propertiesFileName) {
        this.propertiesFileName = propertiesFileName;
    }

    /**
     * Returns the stored flag directly; it has no is or get prefix, unlike the other boolean
     * getters.
     */
    public boolean doNotCreatePropertiesFile() {
        return doNotCreatePropertiesFile;
    }

    public void setDoNotCreatePropertiesFile(boolean doNotCreatePropertiesFile) {
        this.doNotCreatePropertiesFile = doNotCreatePropertiesFile;
    }

    public String getBuildSessionId() {
        return buildSessionId;
    }

    public void setBuildSessionId(String buildSessionId) {
        this.buildSessionId = buildSessionId;
    }

    public String getBuildSessionIdFile() {
        return buildSessionIdFile;
    }

    public void setBuildSessionIdFile(String buildSessionIdFile) {
        this.buildSessionIdFile = buildSessionIdFile;
    }

    /**
     * The property is read on each call and not stored, so no setter affects it. Only a
     * case-insensitive "true" counts: "TRUE" gives true, while a missing property gives null, and
     * "true".equalsIgnoreCase(null) is false.
     */
    public boolean isReportEmptyModule() {
        String reportEmptyModule = System.getProperty("sl.reportEmptyModule");
        return "true".equalsIgnoreCase(reportEmptyModule);
    }

    public String getUniqueModuleId() {
        return uniqueModuleId;
    }

    public void setUniqueModuleId(String uniqueModuleId) {
        this.uniqueModuleId = uniqueModuleId;
    }

    /**
     * Set only through the full constructor; the no-arg constructor leaves it false.
     */
    public boolean isLastModule() {
        return isLastModule;
    }
}
