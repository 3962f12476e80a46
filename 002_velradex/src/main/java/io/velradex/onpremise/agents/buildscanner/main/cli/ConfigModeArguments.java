/*
 * Holds the parsed command-line values for configuration mode, on top of the shared token, app
 * name, proxy and exit-code settings kept in BaseConfigModeArguments. The constructor passes the
 * shared values to the base class and keeps the build, branch, session and scan-filter values
 * here. mapArguments copies part of them into an UpgradeConfiguration. The token accessor pairs
 * are aliases that read and write the base class's token and token-file fields.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnore;

import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Lombok's default here compares only the fields declared in this class, so two instances with
 * different inherited values such as token or appname still count as equal.
 */
@EqualsAndHashCode
public class ConfigModeArguments extends BaseConfigModeArguments {

    @Getter @Setter private String buildname;
    @Getter @Setter private String branchname;
    @Getter @Setter private String buildSessionId;
    @Getter @Setter private String packagesIncluded;
    @Getter @Setter private String packagesExcluded;
    @Getter @Setter private String includedNamespaces;
    @Getter @Setter private String excludedNamespaces;
    @Getter @Setter private String includedFilePatterns; // Used only for .NET
    @Getter @Setter private String excludedFilePatterns; // Used only for .NET

    public ConfigModeArguments(ModesOptions.ExecMode execMode,
                               String token, String tokenFile,
                               String appname, String proxy,
                               boolean enableNoneZeroErrorCode,
                               String buildname, String branchname,
                               String buildSessionId, String buildSessionIdFile,
                               String packagesIncluded,
                               String packagesExcluded,
                               String includedNamespaces,
                               String excludedNamespaces,
                               String includedFilePatterns,
                               String excludedFilePatterns) {
        // buildSessionIdFile goes to the base class and is read back through
        // getBuildSessionIdFile; buildSessionId itself stays in this class.
        super(execMode, token, tokenFile, appname, proxy, enableNoneZeroErrorCode, buildSessionIdFile);
        this.buildname = buildname;
        this.branchname = branchname;
        this.buildSessionId = buildSessionId;
        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
        this.includedNamespaces = includedNamespaces;
        this.excludedNamespaces = excludedNamespaces;
        this.includedFilePatterns = includedFilePatterns;
        this.excludedFilePatterns = excludedFilePatterns;
    }

    @Override
    public String toString() {
        // Mixes direct field reads for this class's values with getters for the inherited ones.
        return "ConfigModeArguments{" +
                "execMode='" + getExecMode() + '\'' +
                ", token='" + getToken() + '\'' +
                ", tokenFile='" + getTokenFile() + '\'' +
                ", appname='" + getAppname() + '\'' +
                ", buildname='" + buildname + '\'' +
                ", branchname='" + branchname + '\'' +
                ", buildSessionId='" + buildSessionId + '\'' +
                ", proxy='" + getProxy() + '\'' +
                ", packagesIncluded='" + packagesIncluded + '\'' +
                ", packagesExcluded='" + packagesExcluded + '\'' +
                ", includedNamespaces='" + includedNamespaces + '\'' +
                ", excludedNamespaces='" + excludedNamespaces + '\'' +
                ", includedFilePatterns='" + includedFilePatterns + '\'' +
                ", excludedFilePatterns='" + excludedFilePatterns + '\'' +
                ", enableNoneZeroErrorCode=" + isEnableNoneZeroErrorCode() +
                ", buildSessionIdFile='" + getBuildSessionIdFile() + '\'' +
                '}';
    }

    @Override
    public void mapArguments(UpgradeConfiguration cfg) {
        // Only app name, branch name and proxy reach the configuration; the build, session and
        // filter values are not written into cfg here.
        cfg.setAppName(getAppname());
        cfg.setBranchName(getBranchname());
        cfg.setProxy(getProxy());
    }

    /**
     * JsonIgnore keeps Jackson from also serialising this alias as a separate tokenBase64
     * property.
     */
    @JsonIgnore
    @Override
    public String getTokenBase64() {
        return getToken();
    }

    /**
     * Like the token alias, it is hidden from Jackson and returns the base token-file value.
     */
    @JsonIgnore
    @Override
    public String getTokenFileValue() {
        return getTokenFile();
    }

    /**
     * Writes through to the base setter, so getTokenFile and getTokenFileValue always report the
     * same value.
     */
    @Override
    public void setTokenFileValue(String tokenFileValue) {
        setTokenFile(tokenFileValue);
    }

    @Override
    public void setTokenBase64(String value) {
        setToken(value);
    }
}
