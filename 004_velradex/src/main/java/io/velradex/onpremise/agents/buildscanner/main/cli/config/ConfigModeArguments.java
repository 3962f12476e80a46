/*
 * Holds the parsed values of a configuration-mode command line. The common values go to
 * BaseConfigModeArguments, while the build, branch and session values and the package, namespace
 * and file-pattern filters live here. toString prints all of them with the token masked, and
 * mapArguments copies part of them into an UpgradeConfiguration.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.config;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper=false, the generated equals and hashCode compare only the fields declared in this
 * class. Two instances that differ only in inherited values such as token or appname are therefore
 * equal.
 */
@Data
@EqualsAndHashCode(callSuper=false)
public class ConfigModeArguments extends BaseConfigModeArguments {
	
	private String buildname;
	private String branchname;
	private String buildSessionId;
	private String packagesIncluded;
	private String packagesExcluded;
	private String includedNamespaces;
	private String excludedNamespaces;
	private String includedFilePatterns;
	private String excludedFilePatterns;

    public ConfigModeArguments(ModesOptions.ExecMode execMode, String token, String tokenFile, String appname, String proxy, boolean enableNoneZeroErrorCode, String buildname, String branchname, String buildSessionId, String buildSessionIdFile, String packagesIncluded, String packagesExcluded, String includedNamespaces, String excludedNamespaces, String includedFilePatterns, String excludedFilePatterns) {
        // buildSessionIdFile is handed to the superclass along with the shared values, unlike
        // buildSessionId, which is kept here.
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

	/**
	 * Replaces the Lombok toString and prints every field, with the token value masked.
	 */
	@Override
	public String toString() {
		// A null token prints as token='null', and any other token, even an empty one, prints as
		// token='****', so the real value never appears in the text.
		return "ConfigModeArguments{" + "execMode='" + getExecMode() + '\'' + ", token='" + (getToken() == null ? null : "****") + '\''
				+ ", tokenFile='" + getTokenFile() + '\'' + ", appname='" + getAppname() + '\'' + ", buildname='" + buildname + '\'' + ", branchname='" + branchname + '\'' + ", buildSessionId='" + buildSessionId
				+ '\'' + ", proxy='" + getProxy() + '\'' + ", packagesIncluded='" + packagesIncluded + '\'' + ", packagesExcluded='" + packagesExcluded
				+ '\'' + ", includedNamespaces='" + includedNamespaces + '\'' + ", excludedNamespaces='" + excludedNamespaces
				+ '\'' + ", includedFilePatterns='" + includedFilePatterns + '\'' + ", excludedFilePatterns='" + excludedFilePatterns
				+ '\'' + ", enableNoneZeroErrorCode=" + isEnableNoneZeroErrorCode() + ", buildSessionIdFile='" + getBuildSessionIdFile() + '\'' + '}';
	}

	@Override
	public void mapArguments(UpgradeConfiguration cfg) {
		cfg.setAppName(getAppname());
		cfg.setBranchName(getBranchname());
		cfg.setProxy(getProxy());
	}
}
