/*
 * Carries the values given for configuration mode, one field for each argument-taking option and
 * the error-code flag built by ConfigModeOptions; the -config flag itself has no field. Only the
 * token, build session id and build session id file have setters, so every other value is fixed
 * once the constructor runs. The token can come directly or from a token file, and both are stored
 * side by side for later code to choose between.
 */
package io.velradex.javaBuildAgent.entity;

public class ConfigModeArguments {
    private String token;
    private String tokenFile;
    private String appname;
    private String buildname;
    private String branchname;
    private String buildSessionId;
    private String buildSessionIdFile;
    private String proxy;
    private String packagesIncluded;
    private String packagesExcluded;
    private boolean enableNoneZeroErrorCode;

    /**
     * Eleven positional parameters, ten of them Strings, so the compiler cannot catch a swapped
     * pair; keep the call site in the same order as the field list.
     */
    public ConfigModeArguments(String token, String tokenFile, String appname, String buildname, String branchname, String buildSessionId, String buildSessionIdFile, String proxy, String packagesIncluded, String packagesExcluded, boolean enableNoneZeroErrorCode) {
        this.token = token;
        this.tokenFile = tokenFile;
        this.appname = appname;
        this.buildname = buildname;
        this.branchname = branchname;
        this.buildSessionId = buildSessionId;
        this.buildSessionIdFile = buildSessionIdFile;
        this.proxy = proxy;
        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
        this.enableNoneZeroErrorCode = enableNoneZeroErrorCode;
    }

    public String getToken() {
        return token;
    }

    /**
     * The token is one of only three values that can change after construction.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenFile() {
        return tokenFile;
    }

    public String getAppname() {
        return appname;
    }

    public String getBuildname() {
        return buildname;
    }

    public String getBranchname() {
        return branchname;
    }

    public String getBuildSessionId() {
        return buildSessionId;
    }

    /**
     * Lets the session id be replaced after construction, unlike appname, buildname and
     * branchname.
     */
    public void setBuildSessionId(String buildSessionId) {
        this.buildSessionId = buildSessionId;
    }

    public String getBuildSessionIdFile() {
        return buildSessionIdFile;
    }

    public void setBuildSessionIdFile(String buildSessionIdFile) {
        this.buildSessionIdFile = buildSessionIdFile;
    }

    public String getProxy() {
        return proxy;
    }

    public String getPackagesIncluded() {
        return packagesIncluded;
    }

    public String getPackagesExcluded() {
        return packagesExcluded;
    }

    public boolean isEnableNoneZeroErrorCode() {
        return enableNoneZeroErrorCode;
    }

    /**
     * The token is printed as given, and the error-code flag is printed without quotes because it
     * is a boolean.
     */
    @Override
    public String toString() {
        return "ConfigModeArguments{" +
                "token='" + token + '\'' +
                ", tokenFile='" + tokenFile + '\'' +
                ", appname='" + appname + '\'' +
                ", buildname='" + buildname + '\'' +
                ", branchname='" + branchname + '\'' +
                ", buildSessionId='" + buildSessionId + '\'' +
                ", buildSessionIdFile='" + buildSessionIdFile + '\'' +
                ", proxy='" + proxy + '\'' +
                ", packagesIncluded='" + packagesIncluded + '\'' +
                ", packagesExcluded='" + packagesExcluded + '\'' +
                ", enableNoneZeroErrorCode=" + enableNoneZeroErrorCode +
                '}';
    }
}
