package io.velradex.onpremise.agents.commons.defaultfiles;

import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Looks for a default file (e.g. sltoken.txt) that was not given explicitly: next to the agent's
 * jar, then in the working directory, then at the root of the class path (where the build plugin
 * packs it into the module's jar). A file found on the class path is copied to a temp file, which
 * is deleted at the end (DefaultTempFilesHandler).
 */
public class DefaultFileResolveProcedure {
    private static final Logger LOG = LogFactory.getLogger(DefaultFileResolveProcedure.class);

    private final String fileName;
    private boolean resolvedFileTemporary;

    public DefaultFileResolveProcedure(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the absolute path of the file found, or null
     */
    public String execute() {
        // Reset on every call so a reused procedure never reports an earlier class-path result as
        // temporary.
        resolvedFileTemporary = false;
        String resolved = findInFolder(FileAndFolderUtils.getContainingFolder());
        if (resolved == null) {
            resolved = findInFolder(DefaultDirs.WORKING_DIR);
        }
        if (resolved == null) {
            resolved = extractFromClassPath();
        }
        if (resolved != null) {
            LOG.info("Found default file '{}'", resolved);
            // Every resolved path is handed over, temporary or not; the flag on this instance is
            // already final here.
            DefaultTempFilesHandler.handleTemporaryFile(this, resolved);
        }
        return resolved;
    }

    public boolean isResolvedFileTemporary() {
        return resolvedFileTemporary;
    }

    private String findInFolder(String folder) {
        if (folder == null) {
            return null;
        }
        File file = new File(folder, fileName);
        // isFile rejects both a missing file and a directory of the same name.
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    private String extractFromClassPath() {
        // Only the system class path is searched; resources visible only to other class loaders
        // are not found.
        ClassLoader classLoader = ClassLoader.getSystemClassLoader();
        try (InputStream in = classLoader.getResourceAsStream(fileName)) {
            if (in == null) {
                return null;
            }
            // createTempFile needs a prefix of at least three characters; "sl-" alone meets that,
            // so the indicator may be empty.
            String uniquePart = DefaultTempFilesHandler.agentInstanceUniqueFileIndicator != null ? DefaultTempFilesHandler.agentInstanceUniqueFileIndicator : "";
            // The file name goes in the suffix, so it stays at the end after the random part, e.g.
            // "sl-4821-sltoken.txt".
            File tempFile = File.createTempFile("sl-" + uniquePart, "-" + fileName);
            // createTempFile has already made the empty file, so without REPLACE_EXISTING the copy
            // would fail with FileAlreadyExistsException.
            Files.copy(in, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Set only after the copy succeeded.
            resolvedFileTemporary = true;
            return tempFile.getAbsolutePath();
        } catch (Exception e) {
            // Any failure here counts as not found, so execute returns null.
            LOG.warn("Failed to read default file '{}' from the class path: {}", fileName, e.toString());
            return null;
        }
    }
}
