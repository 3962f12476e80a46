package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The file a created build session id is written to: the id alone, without a line break.
 */
public final class BuildSessionIdFile {

    public static final String DEFAULT_FILE_NAME = "buildSessionId.txt";

    /** buildSessionId.txt in the working directory. */
    public static final String DEFAULT_PATH = System.getProperty("user.dir") + File.separator + DEFAULT_FILE_NAME;

    private BuildSessionIdFile() {
    }

    /**
     * Creates missing parent folders and replaces an existing file.
     */
    public static void write(String filePath, String buildSessionId) throws IOException {
        // Made absolute so that a bare file name still has a parent folder to create.
        Path path = Paths.get(filePath).toAbsolutePath();
        if (path.getParent() != null) {
            Files.createDirectories(path.getParent());
        }
        // No line break is added, so readers get the id exactly. An existing file is truncated and
        // overwritten.
        Files.write(path, buildSessionId.getBytes(StandardCharsets.UTF_8));
    }
}
