package io.velradex.plugins.engine.utils;

import io.velradex.onpremise.agents.infra.constants.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes the default token and build session id files into a folder whose content is packed into
 * the module's jar, under the names the agents look for, so an agent started from that jar finds
 * them.
 */
public class DefaultFilesToJarWriter {

    /**
     * A null token writes only the build session id file.
     */
    public void execute(String folder, String token, String buildSessionId) throws IOException {
        File targetFolder = new File(folder);
        if (!targetFolder.isDirectory() && !targetFolder.mkdirs()) {
            throw new IOException("cannot create folder '" + folder + "'");
        }
        // Only null skips the token file; an empty token still writes an empty file.
        if (token != null) {
            write(new File(targetFolder, Constants.DEFAULT_TOKEN_FILE_NAME_WITH_EXTENSION), token);
        }
        // buildSessionId must not be null, because write calls getBytes on it. An existing file of
        // the same name is overwritten.
        write(new File(targetFolder, Constants.DEFAULT_SESSION_ID_FILE_NAME_WITH_EXTENSION), buildSessionId);
    }

    private static void write(File file, String content) throws IOException {
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
