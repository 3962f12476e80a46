/*
 * Names for the settings layers, plus setting keys shared by the environment code. Layer names
 * decide replacement, since adding a layer with an existing name replaces it.
 */
package io.velradex.onpremise.agents.ftv.env;

public interface SettingsConstants {

    String ENV_SETTINGS_NAME = "sl.settings.env";
    String SYS_SETTINGS_NAME = "sl.settings.sys";
    String ARGS_SETTINGS_NAME = "sl.settings.args";
    String DEFAULT_SETTINGS_NAME = "sl.settings.defaults";
    String TOKEN_SETTINGS_NAME = "sl.settings.token";
    String LAB_DATA_SETTINGS_NAME = "sl.settings.labData";
    String BS_DATA_SETTINGS_NAME = "sl.settings.bs";
    String JAR_SETTINGS_NAME = "sl.settings.jar";
    String CUSTOMER_FILE_SETTINGS_NAME = "sl.settings.customerFile";

    /**
     * Defaults give "." for the workspace and recursive scanning over class, jar, war and ear
     * files.
     */
    String WORKSPACE_KEY = "sl.workspace";
    String BUILD_NAME_LOCATION = "sl.buildNameLocation";

    String RECURSIVE_KEY = "sl.recursive";
    String INCLUDE_FILES_KEY = "sl.filesincluded";
    String EXCLUDE_FILES_KEY = "sl.filesexcluded";

}
