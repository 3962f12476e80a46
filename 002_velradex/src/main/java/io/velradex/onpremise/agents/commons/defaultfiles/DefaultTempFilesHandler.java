/*
 * Keeps the list of temporary files as a comma-separated JVM system property, so every caller in
 * the process shares one list. handleTemporaryFile appends a resolved path when the resolver marks
 * it temporary, and deleteTempFiles later splits the property and deletes each file.
 */
package io.velradex.onpremise.agents.commons.defaultfiles;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.nio.file.Files;
import java.nio.file.Paths;

import lombok.experimental.UtilityClass;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Records the paths of temporary files used by the Agent in a system property,
 * so that they can be deleted later.
 */
@UtilityClass
public final class DefaultTempFilesHandler {

    private final static Logger LOG = LogFactory.getLogger(DefaultTempFilesHandler.class);

    public String agentInstanceUniqueFileIndicator;

    public final static String TEMP_FILE_PATHS_PROPERTY = "sl-temp-file-paths";
    
    public void deleteTempFiles() {
        final String rawTempFilePaths = System.getProperty(TEMP_FILE_PATHS_PROPERTY);
        // With no property set, nothing was recorded and there is nothing to delete; the property
        // is left in place after deletion.
        if (rawTempFilePaths == null) return;

        final String[] tempFilePaths = rawTempFilePaths.split(",");
        for (String tempFilePath : tempFilePaths) {
            try {
                Files.deleteIfExists(Paths.get(tempFilePath));
            } catch (Exception e) {
                // A failed delete is logged at debug level and the loop moves on to the next path.
                LOG.debug("Couldn't delete temporary file: {}", tempFilePath, e);
            }
        }
    }

    static void handleTemporaryFile(DefaultFileResolveProcedure resolver,
                                           String resolvedPath) {
        if (!resolver.isResolvedFileTemporary()) return;

        final String rawTempFilePaths = System.getProperty(TEMP_FILE_PATHS_PROPERTY);
        if (rawTempFilePaths == null) {
            System.setProperty(TEMP_FILE_PATHS_PROPERTY, resolvedPath);
        } else {
            // Example: after /tmp/a is recorded, recording /tmp/b sets the property to
            // /tmp/a,/tmp/b.
            System.setProperty(TEMP_FILE_PATHS_PROPERTY, rawTempFilePaths + "," + resolvedPath);
        }
    }
}
