/*
 * Holds the parsed arguments for pull-request config mode. The base class carries the exec mode,
 * token, token file, app name, proxy, error-code switch and build session id file. This subclass
 * adds package include/exclude filters and the pull request's repository, number, latest commit
 * and target branch. Lombok @Data generates the accessors, while toString is written out by hand.
 * The token and token-file hooks that the base declares are mapped straight onto the plain token
 * and tokenFile properties.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnore;

import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.token.TokenValueFormatter;

import lombok.Data;

@Data
public class PrConfigModeArguments extends BaseConfigModeArguments{

    private String packagesIncluded;
    private String packagesExcluded;

    private String repositoryUrl;
    private String pullRequestNumber;
    private String latestCommit;
    private String targetBranch;


    public PrConfigModeArguments() {
    }

    /**
     * buildSessionIdFile is last in this parameter list but goes to the base constructor along
     * with the shared arguments; only the six PR-specific values are stored here.
     */
    public PrConfigModeArguments(ModesOptions.ExecMode execMode, String token, String tokenFile,
                                 String appname, String proxy, boolean enableNoneZeroErrorCode, String packagesIncluded,
                                 String packagesExcluded, String repositoryUrl, String pullRequestNumber, String latestCommit, String targetBranch,
                                 String buildSessionIdFile) {
        super(execMode, token, tokenFile, appname, proxy, enableNoneZeroErrorCode, buildSessionIdFile);
        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
        this.repositoryUrl = repositoryUrl;
        this.pullRequestNumber = pullRequestNumber;
        this.latestCommit = latestCommit;
        this.targetBranch = targetBranch;
    }

    /**
     * Written by hand instead of left to Lombok, so that the token goes through
     * TokenValueFormatter.truncateTokenArgValue rather than being printed as read. The other
     * fields appear as is.
     */
    @Override
    public String toString() {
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

    /**
     * Only the app name and proxy reach the UpgradeConfiguration. The package filters and pull
     * request fields are not copied into it.
     */
    @Override
    public void mapArguments(UpgradeConfiguration cfg) {
        cfg.setAppName(this.getAppname());
        cfg.setProxy(this.getProxy());
    }

    @Override
    @JsonIgnore
    public String getTokenBase64() {
        // This returns the stored token unchanged; no Base64 encoding or decoding happens here.
        return getToken();
    }

    @Override
    @JsonIgnore
    public String getTokenFileValue() {
        return getTokenFile();
    }

    @Override
    public void setTokenFileValue(String tokenFileValue) {
        setTokenFile(tokenFileValue);
    }

    /**
     * This writes the same field that getToken reads, so both names see one value.
     */
    @Override
    public void setTokenBase64(String value) {
        setToken(value);
    }
}
