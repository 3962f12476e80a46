/*
 * Names the settings layers and the configuration keys that the agent environment reads, sanitises
 * or fills with defaults.
 */
package io.velradex.onpremise.agents.ftv.env;

public interface SettingsConstants {

	String ENV_SETTINGS_NAME     = "sl.settings.env";
	String SYS_SETTINGS_NAME     = "sl.settings.sys";
	String ARGS_SETTINGS_NAME    = "sl.settings.args";
	
	String DEFAULT_SETTINGS_NAME = "sl.settings.defaults";
	String TOKEN_SETTINGS_NAME   = "sl.settings.token";
	
	String LAB_DATA_SETTINGS_NAME = "sl.settings.labData";
	String BS_DATA_SETTINGS_NAME = "sl.settings.bs";

	/**
	 * Both values must be positive integers; other values are removed from the args, system and
	 * environment layers so the default of 1000 applies.
	 */
	String BUILD_MAP_BATCH_SIZE_KEY = "sl.buildMapBatchSize";
	String SIGNATURE_SCAN_BUFFER_SIZE_FACTOR_KEY = "sl.scanSizeBufferFactor";

	String WORKSPACE_KEY = "sl.workspace";
	String RECURSIVE_KEY = "sl.recursive";
	String INCLUDE_FILES_KEY = "sl.filesincluded";
	String EXCLUDE_FILES_KEY = "sl.filesexcluded";
}
