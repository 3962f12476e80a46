/*
 * Holds the parsed arguments for pull-request configuration mode: the shared fields passed up to
 * BaseConfigModeArguments, plus package include/exclude filters and the pull-request identifiers
 * (repository URL, request number, latest commit, target branch). toString prints every field but
 * sends the token through TokenValueFormatter.truncateTokenArgValue instead of printing it raw.
 * mapArguments writes only the app name and proxy into an UpgradeConfiguration, so the
 * pull-request fields and package filters are read from this object directly and never through
 * that configuration.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.config;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.token.TokenValueFormatter;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * With callSuper set to false, the generated equals and hashCode compare only the six fields
 * declared here. Two instances that differ only in base fields, such as token or appname, are
 * therefore equal.
 */
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class PrConfigModeArguments extends BaseConfigModeArguments {

    @Getter
    @Setter
    private String packagesIncluded;

    @Getter
    @Setter
    private String packagesExcluded;


    @Getter
    @Setter
    private String repositoryUrl;

    @Getter
    @Setter
    private String pullRequestNumber;

    @Getter
    @Setter
    private String latestCommit;

    @Getter
    @Setter
    private String targetBranch;

    public PrConfigModeArguments(
            ModesOptions.ExecMode execMode,
            String token,
            String tokenFile,
            String appname,
            String proxy,
            boolean enableNoneZeroErrorCode,
            String packagesIncluded,
            String packagesExcluded,
            String repositoryUrl,
            String pullRequestNumber,
            String latestCommit,
            String targetBranch,
            String buildSessionIdFile) {
        // The base constructor takes buildSessionIdFile last, matching its place at the end of
        // this constructor's parameter list.
        super(execMode, token, tokenFile, appname, proxy, enableNoneZeroErrorCode, buildSessionIdFile);

        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
        this.repositoryUrl = repositoryUrl;
        this.pullRequestNumber = pullRequestNumber;
        this.latestCommit = latestCommit;
        this.targetBranch = targetBranch;
    }

    @Override
    public String toString() {
        // Logging this object shows only what truncateTokenArgValue returns for the token, never
        // the raw value from getToken.
        return "PrConfigModeArguments {" +
                "execMode='" + getExecMode() + '\'' +
                ", token='" + TokenValueFormatter.truncateTokenArgValue(getToken()) + '\'' +
                ", tokenFile='" + getTokenFile() + '\'' +
                ", appname='" + getAppname() + '\'' +
                ", repositoryUrl='" + repositoryUrl + '\'' +
                ", pullRequestNumber='" + pullRequestNumber + '\'' +
                ", latestCommit='" + latestCommit + '\'' +
                ", targetBranch='" + targetBranch + '\'' +
                ", proxy='" + getProxy() + '\'' +
                ", packagesIncluded='" + packagesIncluded + '\'' +
                ", packagesExcluded='" + packagesExcluded + '\'' +
                ", enableNoneZeroErrorCode=" + isEnableNoneZeroErrorCode() +
                ", buildSessionIdFile='" + getBuildSessionIdFile() + '\'' +
                '}';
    }

    @Override
    public void mapArguments(UpgradeConfiguration cfg) {
        // Only these two base values reach the configuration; nothing specific to pull-request
        // mode is copied.
        cfg.setAppName(getAppname());
        cfg.setProxy(getProxy());
    }
}
