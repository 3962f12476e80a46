package io.velradex.onpremise.agents.commons;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarFile;

/**
 * Extracts a jar embedded at the root of the agent's own jar to a temp file.
 */
public class EmbeddedJarUtils {
    private static final String JAR_EXT = ".jar";

    /**
     * @param jarName      name of the embedded jar without ".jar", e.g. "java-agent-testng-runtime-1.2.3"
     * @param targetFolder folder of the extracted copy; null for the system temp folder
     */
    public static JarFile loadEmbeddedJar(String jarName, String targetFolder) throws IOException {
        return new JarFile(extractEmbeddedJar(EmbeddedJarUtils.class, jarName + JAR_EXT, targetFolder));
    }

    /**
     * Copies the resource (at the root of the jar that holds anchorClass) to a temp file deleted on exit.
     */
    public static File extractEmbeddedJar(Class<?> anchorClass, String entryName, String targetFolder) throws IOException {
        // The leading '/' makes the lookup start at the root of the anchor class's jar, not at its
        // package.
        try (InputStream in = anchorClass.getResourceAsStream("/" + entryName)) {
            if (in == null) {
                throw new IOException("Embedded jar '" + entryName + "' was not found");
            }
            // entryName must end with ".jar", since its last four characters are cut. E.g.
            // "foo-1.2.3.jar" gives the prefix "foo-1.2.3-". createTempFile rejects a prefix
            // shorter than three characters.
            String prefix = entryName.substring(0, entryName.length() - JAR_EXT.length()) + "-";
            File tempFile = targetFolder == null ? File.createTempFile(prefix, JAR_EXT) : File.createTempFile(prefix, JAR_EXT, new File(targetFolder));
            // Every call creates a new file, which is removed only when the JVM exits.
            tempFile.deleteOnExit();
            Files.copy(in, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return tempFile;
        }
    }
}
