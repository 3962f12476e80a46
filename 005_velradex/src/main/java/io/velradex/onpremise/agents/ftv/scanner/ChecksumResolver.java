/*
 * Derives a build identifier from a workspace's contents by hashing each file with MD5, adding the
 * hashes together as unsigned integers and returning the sum in hexadecimal. Files are found by a
 * walk that follows symbolic links to depth 128 and keeps paths accepted by ScanUtils.fileFilter.
 * Because addition is order-independent, the result does not depend on walk order. The per-file
 * hash updates the instance counters, which are read afterwards for logging and the
 * empty-workspace check.
 */
package io.velradex.onpremise.agents.ftv.scanner;

import io.velradex.dependencies.org.apache.commons.codec.digest.DigestUtils;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.scanner.internal.ScanUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class ChecksumResolver {

    private static final Logger LOG = LogFactory.getLogger(ChecksumResolver.class);
    private static final int CHECKSUM_RADIX = 16;
    private static final int MAX_DEPTH = 128;

    private final ScanUtils scanUtils;

    /**
     * Incremented only for files that were hashed successfully; classFileCounter counts the subset
     * whose path ends in .class.
     */
    private int classFileCounter = 0;
    private int fileCounter = 0;

    public ChecksumResolver(ScanUtils scanUtils) {
        this.scanUtils = scanUtils;
    }

    public String calculateChecksum(String workspace) {
        long startTime = System.currentTimeMillis();
        LOG.info("Calculating checksum in workspace: " + workspace);

        Path workspacePath = Paths.get(workspace);

        String checksum = null;

        try (Stream<Path> paths = Files.find(workspacePath, MAX_DEPTH, scanUtils::fileFilter, FileVisitOption.FOLLOW_LINKS)) {
            // Example: two files whose MD5 values are 0x1 and 0xf sum to 16, returned as "10"; a
            // walk that matches no files reduces to zero.
            checksum = paths.
                    map(this::calculateChecksum).
                    reduce(BigInteger.ZERO, BigInteger::add).
                    toString(CHECKSUM_RADIX);
        } catch (Exception e) {
            LOG.error("Exception during calculateChecksum", e);
            throw new ChecksumScannerException("Build name was not provided and a unique one could not be calculated, terminating agent...");
        } finally {
            // Runs on success and failure alike, so the elapsed time and counters are always
            // logged; checksum is still null in the log when the walk failed.
            long time = System.currentTimeMillis() - startTime;
            LOG.info("...calculateChecksum finished in {} ms, checksum: {}, files: {} (including {} classes files)", time, checksum, fileCounter, classFileCounter);
        }

        // Rejects a walk that hashed no files, where the sum would be zero and could not identify
        // the build.
        if(fileCounter == 0) {
            throw new ChecksumScannerException("No files found during calculateChecksum. Build name was not provided and a unique one could not be calculated, terminating agent...");
        }

        return checksum;
    }

    private BigInteger calculateChecksum(Path path) {
        // Directories contribute zero, so they leave the sum unchanged and are not counted.
        if (Files.isDirectory(path)) {
            LOG.trace("path '{}' is a directory, return checksum '0'", path);
            return BigInteger.ZERO;
        }

        try (InputStream inputStream = Files.newInputStream(path)) {
            long start = System.currentTimeMillis();
            byte[] hash = DigestUtils.md5(inputStream);
            // Signum 1 reads the 16 digest bytes as a non-negative number, so no hash can lower
            // the total.
            BigInteger checksum = new BigInteger(1, hash);

            long time = System.currentTimeMillis() - start;
            // Only files that take over 100 ms to hash are logged.
            if (time > 100) {
                LOG.debug("calculateChecksum took {}ms for path '{}'", time, path);
            }

            fileCounter++;
            if (path.toString().endsWith(".class")) {
                classFileCounter++;
            }
            return checksum;
        } catch (Exception e) {
            LOG.error("Exception occurred during calculateChecksum for path '{}'", path, e);
            throw new ChecksumScannerException(e);
        }
    }

    public static class ChecksumScannerException extends RuntimeException {
        public ChecksumScannerException(String message) {
            super(message);
        }

        public ChecksumScannerException(Exception e) {
            super(e);
        }
    }
}
