package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.experimental.UtilityClass;

/**
 * Builds the upgrade configuration of an agent from the "sl.*" system properties.
 */
@UtilityClass
public class UpgradeConfigurationMapper {

    /**
     * The token comes from sl.token or sl.tokenFile; server and customer id from the token, an
     * explicit sl.server winning. Upgrade is on unless sl.enableUpgrade is "false".
     */
    public static UpgradeConfiguration createConfiguration() {
        UpgradeConfiguration cfg = new UpgradeConfiguration();

        String token = ArgumentFileReader.resolveToken(CIProps.getProperty("sl.token"), CIProps.getProperty("sl.tokenFile"));
        cfg.setToken(token);
        if (StringUtils.isNotEmpty(token)) {
            // Server and customer id are read from the parsed token whether or not it validated.
            TokenData tokenData = TokenParser.parseAndValidate(token);
            cfg.setServer(tokenData.getServer());
            cfg.setCustomerId(tokenData.getCustomerId());
        }

        // Read after the token, so a non-empty sl.server overrides the token's server. An empty
        // one keeps the token's.
        String server = SystemPropertiesHelper.getStrProperty("sl.server");
        if (StringUtils.isNotEmpty(server)) {
            cfg.setServer(server);
        }
        cfg.setProxy(SystemPropertiesHelper.getStrProperty("sl.proxy"));
        cfg.setAppName(SystemPropertiesHelper.getStrProperty("sl.appName"));
        cfg.setBranchName(SystemPropertiesHelper.getStrProperty("sl.branchName"));
        cfg.setFileStorage(SystemPropertiesHelper.getStrProperty("sl.fileStorage"));
        // Missing or blank gives true. Any value other than "true" in any case, such as "no",
        // turns upgrade off.
        cfg.setEnableUpgrade(SystemPropertiesHelper.getBoolProperty("sl.enableUpgrade", true));
        return cfg;
    }
}
