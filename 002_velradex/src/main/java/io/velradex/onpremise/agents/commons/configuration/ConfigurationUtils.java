package io.velradex.onpremise.agents.commons.configuration;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;

public class ConfigurationUtils {

	/**
	 * Is jboss module mode enabled.<br>
	 * 
	 * Return the sl.jbossModuleMode system property, if not found
	 * return <br>false.
	 * 
	 * @return
	 */
	public static boolean isJBossModuleModeEnabled() {
		return SystemPropertiesHelper.getBoolProperty("sl.jbossModuleMode", false);
	}
	
}
