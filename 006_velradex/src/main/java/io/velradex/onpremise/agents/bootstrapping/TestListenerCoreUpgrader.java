/*
 * Chooses and opens the core jar the bootstrap will run. Unless upgrading is turned off,
 * resolveRecommendedJar asks the component upgrader for the path of the recommended test listener
 * jar and copies the core out of it to a temp file; any failure on that path is logged as a
 * warning and passed over. When upgrading is off, no path comes back, or that path failed, the
 * core embedded in this package is loaded instead. Its name is built from the prefix and the
 * package version.
 */
package io.velradex.onpremise.agents.bootstrapping;

import io.velradex.onpremise.agents.commons.EmbeddedJarUtils;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.Component;
import io.velradex.onpremise.agents.infra.upgrade.ComponentUpgrader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Picks the core jar to run: the core embedded in the test listener version the server recommends
 * (downloaded by the component upgrader) when it differs from this one and upgrading is on
 * (sl.enableUpgrade is not "false"), otherwise the core embedded in this jar.
 */
public class TestListenerCoreUpgrader {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    static final String EMBEDDED_CORE_JAR_PREFIX = "java-agent-core-";
    static final String JAR_EXT = ".jar";

    private final UpgradeConfiguration upgradeConfiguration;
    private final String packageVersion;

    public TestListenerCoreUpgrader(UpgradeConfiguration upgradeConfiguration, String packageVersion) {
        this.upgradeConfiguration = upgradeConfiguration;
        this.packageVersion = packageVersion;
    }

    /**
     * @throws UncheckedIOException when the core jar cannot be extracted
     */
    public JarFile resolveRecommendedJar() {
        if (isUpgradeEnabled()) {
            try {
                String recommendedJar = new ComponentUpgrader(Component.TEST_LISTENER_COMPONENT_NAME,
                        ComponentUpgrader.UpgradeMode.bootstrap, upgradeConfiguration).resolveRecommendedJarPath();
                // An empty path means there is no recommendation, and the embedded core is used
                // without a warning.
                if (StringUtils.isNotEmpty(recommendedJar)) {
                    CONSOLE_LOG.info("Using the core of the recommended test listener '{}'", recommendedJar);
                    return extractCoreJar(new File(recommendedJar));
                }
            } catch (Exception e) {
                CONSOLE_LOG.warn("Failed to use the recommended test listener, using version '{}'. Error: {}", packageVersion, e.toString());
            }
        }
        try {
            return EmbeddedJarUtils.loadEmbeddedJar(EMBEDDED_CORE_JAR_PREFIX + packageVersion, null);
        } catch (IOException e) {
            // Only this last fallback lets a failure escape.
            throw new UncheckedIOException(e);
        }
    }

    static boolean isUpgradeEnabled() {
        String enableUpgrade = System.getProperty("sl.enableUpgrade");
        // Unset means enabled; a set value enables only if it equals 'true' ignoring case, so
        // 'yes' or an empty value disables.
        return enableUpgrade == null || Boolean.parseBoolean(enableUpgrade);
    }

    /**
     * Copies the core jar found at the root of the given test listener jar to a temp file.
     */
    static JarFile extractCoreJar(File listenerJar) throws IOException {
        try (JarFile jar = new JarFile(listenerJar)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                // Only root entries qualify, since a name containing a slash lies inside a
                // directory, and the first match in entry order is used.
                if (name.startsWith(EMBEDDED_CORE_JAR_PREFIX) && name.endsWith(JAR_EXT) && !name.contains("/")) {
                    // The temp name keeps the entry's base name plus '-'; for example,
                    // java-agent-core-1.2.jar becomes java-agent-core-1.2-<random>.jar.
                    File core = File.createTempFile(name.substring(0, name.length() - JAR_EXT.length()) + "-", JAR_EXT);
                    // The returned JarFile stays open, so the copy is only removed when the JVM
                    // exits.
                    core.deleteOnExit();
                    try (InputStream in = jar.getInputStream(entry)) {
                        Files.copy(in, core.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    return new JarFile(core);
                }
            }
        }
        // Reached only when the listener jar has no root core entry; resolveRecommendedJar catches
        // this and falls back to the embedded core.
        throw new IOException("No core jar in '" + listenerJar + "'");
    }
}
