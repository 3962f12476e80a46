package io.velradex.plugins.engine.utils;

import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.PluginGoal;

import java.io.File;

import lombok.experimental.UtilityClass;

/**
 * The files storage is handed to agents that run in other processes and folders, so it is made
 * absolute here.
 */
@UtilityClass
public class FilesStorageGoalHelper {

    /**
     * An empty value stays as it is. A relative path that the goal can locate (from the module
     * or one of its parents) becomes that location; any other path is made absolute.
     */
    public static String normalizeFilesStorage(PluginGoal goal, String filesStorage) {
        if (StringUtils.isNullOrEmpty(filesStorage)) {
            // Null or empty is returned as it is, so no path is derived from it.
            return filesStorage;
        }
        File folder = new File(filesStorage);
        if (!folder.isAbsolute()) {
            String located = goal.locateFile(filesStorage);
            // When the goal cannot locate it, the relative path is resolved against this JVM's
            // working directory. An absolute path comes back unchanged.
            if (located != null) {
                folder = new File(located);
            }
        }
        return folder.getAbsolutePath();
    }
}
