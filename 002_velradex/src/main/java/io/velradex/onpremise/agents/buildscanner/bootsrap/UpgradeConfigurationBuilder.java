/*
 * Builds an UpgradeConfiguration for the bootstrap upgrade from the parsed mode arguments and the
 * token data. createUpgradeConfiguration runs execute once on a fresh instance. The arguments map
 * their own values first; then the customer id and server come from the token data and the token
 * itself from the arguments. An optional file storage path comes from a system property, and
 * upgrade is switched on last.
 */
package io.velradex.onpremise.agents.buildscanner.bootsrap;

import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import org.slf4j.Logger;

//==========================================================
//---------------- The builder for Configuration------------
public final class UpgradeConfigurationBuilder {

    private static Logger LOG = LogFactory.getLogger(UpgradeConfigurationBuilder.class);

    private UpgradeConfiguration cfg;
    private ExecModeArguments modeArgs;
    private TokenData tokenData;

    public static UpgradeConfiguration createUpgradeConfiguration(ExecModeArguments modeArgs,
                                                                  TokenData tokenData){
        UpgradeConfigurationBuilder instance = new UpgradeConfigurationBuilder(modeArgs, tokenData);
        instance.execute();
        return instance.cfg;
    }

    protected void execute(){
        modeArgs.mapArguments(cfg);
        applyTokenData();
        setFileStorage();
        // Set last, so upgrade is enabled whatever mapArguments put in the configuration.
        cfg.setEnableUpgrade(true);
        LOG.debug("created " + cfg);
    }

    protected void applyTokenData(){
        cfg.setCustomerId(tokenData.getCustomerId());
        cfg.setServer(tokenData.getServer());
        cfg.setToken(modeArgs.getTokenBase64());
    }


    protected void setFileStorage() {
        String value;
        // An unset or empty sl.fileStorage leaves the configuration's existing value untouched.
        if (StringUtils.isNotEmpty(value = System.getProperty("sl.fileStorage"))){
            cfg.setFileStorage(value);
        }
    }

    private UpgradeConfigurationBuilder(ExecModeArguments modeArgs, TokenData tokenData) {
        this.modeArgs = modeArgs;
        this.tokenData = tokenData;
        cfg = new UpgradeConfiguration();
    }
}
