package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.env.AgentSettings;
import io.velradex.onpremise.agents.ftv.env.Settings;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import static io.velradex.onpremise.agents.ftv.env.SettingsConstants.JAR_SETTINGS_NAME;

/**
 * Settings taken from the jar of the application under test, when the JVM runs a single jar
 * ('java -jar app.jar', whose class path is that jar): if no other source names the application,
 * the Implementation-Title of the jar's manifest becomes sl.appName. Nothing is loaded from the jar.
 */
public final class JarFilesSettingsResolver {

    private static final Logger LOG = LogFactory.getLogger(JarFilesSettingsResolver.class);

    private JarFilesSettingsResolver() {
    }

    /**
     * Never fails: without a single application jar, a manifest or a title the settings are empty.
     */
    public static Settings resolveSettings(AgentSettings agentSettings) {
        Map<String, String> settings = new HashMap<>();
        // A name already present in the agent settings wins, so the jar is opened only when none
        // is set.
        if (agentSettings.getProperty("sl.appName") == null) {
            // Under 'java -jar app.jar' the class path holds that jar alone.
            String title = readManifestAttribute(System.getProperty("java.class.path"), Attributes.Name.IMPLEMENTATION_TITLE);
            // A blank title is ignored, and the name is stored trimmed: " shop " becomes "shop".
            if (title != null && !title.trim().isEmpty()) {
                LOG.info("application name '{}' taken from the manifest of the application jar", title.trim());
                settings.put("sl.appName", title.trim());
            }
        }
        // The source is returned even when empty.
        return new Settings(JAR_SETTINGS_NAME, settings);
    }

    private static String readManifestAttribute(String classPath, Attributes.Name attribute) {
        // A path separator means several entries, so there is no single application jar.
        if (classPath == null || classPath.contains(File.pathSeparator) || !ScanUtils.isJavaArchiveSuffix(classPath)) {
            return null;
        }
        File jar = new File(classPath);
        // A missing path or a directory that has an archive suffix gives no title.
        if (!jar.isFile()) {
            return null;
        }
        try (JarFile jarFile = new JarFile(jar)) {
            Manifest manifest = jarFile.getManifest();
            return manifest == null ? null : manifest.getMainAttributes().getValue(attribute);
        } catch (Exception e) {
            LOG.warn("could not read the manifest of '{}'", jar, e);
            return null;
        }
    }
}
