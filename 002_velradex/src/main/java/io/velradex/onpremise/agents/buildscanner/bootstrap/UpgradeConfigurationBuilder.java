/*
 * Builds the UpgradeConfiguration used by the bootstrapper from the execution-mode arguments,
 * token data and the sl.fileStorage system property. Each createUpgradeConfiguration call uses a
 * fresh builder and configuration. execute applies the sources in an order where later steps win.
 */
package io.velradex.onpremise.agents.buildscanner.bootstrap;

import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 *
 * The Class for constructing UpgradeConfiguration from input and environment parameters
 *
 */
public final class UpgradeConfigurationBuilder {
    private static Logger LOG = LogFactory.getLogger(UpgradeConfigurationBuilder.class);
    
    private UpgradeConfiguration cfg;
    private ExecModeArguments modeArgs;
    private TokenData tokenData;


	public static UpgradeConfiguration createUpgradeConfiguration(ExecModeArguments modeArgs, TokenData tokenData) {
		UpgradeConfigurationBuilder instance = new UpgradeConfigurationBuilder(modeArgs, tokenData);
		instance.execute();
		
		return instance.cfg;
	}

	
	protected void execute() {
		// Arguments are mapped first, so the customer id, server and token set next replace any
		// values mapArguments put in those fields, and upgrade is forced on last.
		modeArgs.mapArguments(cfg);
		applyTokenData();
		setFileStorage();
		cfg.setEnableUpgrade(true);
	  
		LOG.debug("created " + cfg);
	}


	protected void applyTokenData() {
		cfg.setCustomerId(tokenData.getCustomerId());
		cfg.setServer(tokenData.getServer());
		cfg.setToken(modeArgs.getToken());
	}
   
	
	protected void setFileStorage() {
		String value;
		// Only a non-empty property overrides the file storage; otherwise whatever is already set
		// stays.
		if (StringUtils.isNotEmpty(value = System.getProperty("sl.fileStorage"))) {
			cfg.setFileStorage(value);
		}
	}

	
	private UpgradeConfigurationBuilder(ExecModeArguments modeArgs, TokenData tokenData) {
		this.modeArgs = modeArgs;
		this.tokenData = tokenData;
		cfg = new UpgradeConfiguration();
	}
}
