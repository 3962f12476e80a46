package io.velradex.onpremise.agents.ftv.env;

/**
 * The seven strings ending in SETTINGS_NAME name Settings groups, of which FtvAgent uses the
 * lab-data and build-session ones; the last three are property keys.
 */
public interface SettingsConstants {

    String ENV_SETTINGS_NAME = "sl.settings.env";
    String SYS_SETTINGS_NAME = "sl.settings.sys";
    String ARGS_SETTINGS_NAME = "sl.settings.args";
    String DEFAULT_SETTINGS_NAME = "sl.settings.defaults";
    String TOKEN_SETTINGS_NAME = "sl.settings.token";
    String LAB_DATA_SETTINGS_NAME = "sl.settings.labData";
    String BS_DATA_SETTINGS_NAME = "sl.settings.bs";

    String BUILD_MAP_BATCH_SIZE_KEY = "sl.buildMapBatchSize";
    String WORKSPACE_KEY = "sl.workspace";
    String RECURSIVE_KEY = "sl.recursive";
}
