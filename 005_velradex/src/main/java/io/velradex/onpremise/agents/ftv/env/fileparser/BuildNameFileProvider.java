/*
 * Finds the file named in a build-name location, either on disk or inside a ZIP archive. The path
 * is tried as given, then resolved against the workspace. If neither exists, the path is split
 * into an archive part and an entry part, and the entry is copied to a temporary file. Callers get
 * that temporary file as a plain file to parse. Every failure ends as an empty Optional rather
 * than an exception.
 */
package io.velradex.onpremise.agents.ftv.env.fileparser;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import lombok.AllArgsConstructor;
import lombok.Getter;

public class BuildNameFileProvider {
    protected static final Logger LOG = LogFactory.getLogger(PropertiesFileParser.class);
    /**
     * Paths with more name elements than this are never searched for an archive, which caps the
     * number of prefix probes.
     */
    private static final int MAX_ELEMENTS_IN_PATH = 127;

    /**
     * Lookup order is the literal path (relative to the process working directory), then the path
     * under the workspace, then archive extraction for both of those forms. The first hit wins.
     */
    public Optional<File> fileToParse(String workspace, String file) {
        Path filePath = Paths.get(file);
        File fileToParse = new File(filePath.toUri());
        if (fileToParse.exists()) {
            return Optional.of(fileToParse);
        }

        // normalize() folds "." and ".." segments, so "../x" under workspace "/w/a" becomes
        // "/w/x".
        Path workspacePath = Paths.get(workspace).resolve(filePath).normalize();
        fileToParse = new File(workspacePath.toUri());
        if (fileToParse.exists()) {
            return Optional.of(fileToParse);
        }

        return extractFromArchive(workspace, file).filter(File::exists);
    }

    /**
     * Tries the archive split on the path as given first, and only falls back to the
     * workspace-resolved path if that yields nothing.
     */
    private Optional<File> extractFromArchive(String workspace, String pathName) {
        Path filePath = Paths.get(pathName);
        Optional<File> extractedFile = detectZipAndInternalPath(filePath).flatMap(this::extractFile);
        if (extractedFile.isPresent()) {
            return extractedFile;
        }

        Path workspaceAndFilePath = Paths.get(workspace).resolve(filePath).normalize();
        return detectZipAndInternalPath(workspaceAndFilePath).flatMap(this::extractFile);
    }

    /**
     * Copies one ZIP entry into a new temporary file. Returns empty if the entry is absent or the
     * archive cannot be read.
     */
    private Optional<File> extractFile(ZippedPath zippedPath) {
        try {
            ZipFile zipFile = new ZipFile(zippedPath.zipFile);
            // ZIP entry names use forward slashes, so a Windows-style internal path such as
            // "conf\b.properties" is turned into "conf/b.properties" before lookup.
            ZipEntry potentialEntry = new ZipEntry(zippedPath.internalPath.replaceAll("\\\\", "/"));
            InputStream inputStream = zipFile.getInputStream(potentialEntry);
            // ZipFile.getInputStream returns null when no entry has that name. This branch is the
            // "entry missing" case, not an error.
            if (inputStream == null) {
                LOG.warn("The entry '{}' go not exists in the ZIP file '{}'", zippedPath, zippedPath.zipFile);
                zipFile.close();
                return Optional.empty();
            }

            // A random suffix keeps concurrent or repeated extractions from sharing a file name.
            File tempFile = Files.createTempFile("build_name_", UUID.randomUUID().toString()).toFile();
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.close();
            inputStream.close();
            zipFile.close();
            return Optional.of(tempFile);
        } catch (ZipException e) {
            LOG.warn("Zip specific exception occurred. Check if ZIP file '{}' on path is correct ZIP file.", zippedPath.zipFile, e);
        } catch (IOException e) {
            LOG.error("Can not process potential ZIP file", e);
        }
        return Optional.empty();
    }

    private Optional<ZippedPath> detectZipAndInternalPath(Path filePath) {
        // the first split of the path's spliterator holds all of its name elements
        int elementCount = (int) filePath.spliterator().trySplit().estimateSize();
        if (elementCount > MAX_ELEMENTS_IN_PATH) {
            return Optional.empty();
        }
        // Scans from the longest prefix down, so the deepest existing regular file is taken as the
        // archive. For "a/b/c.zip/d/e.properties" (5 elements), current=5 probes "a/b/c.zip/d".
        // Then current=4 probes "a/b/c.zip"; if that exists, the internal path is subpath(3,5) =
        // "d/e.properties". Stopping at 1 keeps both parts non-empty.
        for (int current = elementCount; current > 1; current--) {
            Path potentialZipFilePath = extractPotentialZipFilePath(filePath, current);
            File potentialZipFile = new File(potentialZipFilePath.toUri());
            if (potentialZipFile.exists() && potentialZipFile.isFile()) {
                Path potentialInternalLocation = filePath.subpath(current - 1, elementCount);

                LOG.info("Detected potential ZIP archive in specified path {}: archive: '{}', internal path: '{}'",
                        filePath, potentialZipFilePath, potentialInternalLocation);
                return Optional.of(new ZippedPath(potentialZipFile, potentialInternalLocation.toString()));
            }
        }
        return Optional.empty();
    }

    /**
     * subpath drops the root, so absolute paths have it re-attached. "/x/y.zip/z" with current=3
     * gives "/x/y.zip".
     */
    private static Path extractPotentialZipFilePath(Path filePath, int current) {
        return filePath.isAbsolute()
                ? filePath.getRoot().resolve(filePath.subpath(0, current - 1))
                : filePath.subpath(0, current - 1);
    }


    /**
     * Pairs an archive file with the entry path to read from it.
     */
    @AllArgsConstructor
    @Getter
    static class ZippedPath {
        private final File zipFile;
        private final String internalPath;
    }
}
