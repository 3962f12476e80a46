/*
 * Hooks instrumentation into Android builds. init first checks that an Android plugin is applied
 * and the JVM is not Java 7. It then adds the agent libraries to debugImplementation and registers
 * a VelraDexTransformer with the platform android.jar path for the compile SDK. Each early return
 * leaves the project unchanged.
 */
package io.velradex.onpremise.agents.plugin.android;

import com.android.build.gradle.BaseExtension;

import io.velradex.dependencies.org.apache.commons.io.IOUtils;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;
import io.velradex.onpremise.agents.plugin.GradleLogWrapper;
import io.velradex.onpremise.agents.plugin.PluginsUtils;
import io.velradex.onpremise.agents.plugin.VelradexPluginExtension;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.gradle.api.Project;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

public class AndroidPluginInitializer {

    /**
     * Default logger, used until init replaces it with one built from the extension's logging
     * settings.
     */
    private static Logger logger = new GradleLogWrapper(Logging.getLogger(AndroidPluginInitializer.class));


    public static void init(Project project, VelradexPluginExtension velradex) {

        // Rebuilt before any check so the Java 7 warning and later messages follow the extension's
        // minimal-logging and log-level settings.
        logger = new GradleLogWrapper(Logging.getLogger(AndroidPluginInitializer.class), !velradex.isLogPluginMinimal(), velradex.getLogLevel());

        if (!PluginsUtils.hasAnyAndroidPlugin(project)) {
            return;
        }
        if(JvmEnvInfoCollector.isJava7()) {
            logger.warn("Java 7 is not supported for Android projects, skipping Android Velradex integration");
            return;
        }
        addVelraDexDependencies(project);

        BaseExtension android = (BaseExtension) project.getExtensions().findByName("android");

        Path androidSdkJarPath = getAndroidSdkJarPath(android);

        logger.info("using android.jar path {}", androidSdkJarPath);
        android.registerTransform(new VelraDexTransformer(project, velradex, androidSdkJarPath));
    }

    private static Path getAndroidSdkJarPath(BaseExtension android) {

        File sdkDirectory = android.getSdkDirectory();
        String sdkVersion = android.getCompileSdkVersion();

        // For example, with SDK directory /opt/sdk and compile SDK version android-28 this gives
        // /opt/sdk/platforms/android-28/android.jar.
        return Paths.get(sdkDirectory.toString(), "platforms", sdkVersion, "android.jar");
    }

    private static void addVelraDexDependencies(Project project) {

        // read artifact version from a resource bundled in the plugin jar
        InputStream stream = AndroidPluginInitializer.class.getClassLoader().getResourceAsStream("sl-android-version");
        String slAndroidVersion;
        try {
            // The whole resource content becomes the version string used in both coordinates
            // below.
            slAndroidVersion = IOUtils.toString(stream, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("Missing 'sl-android-version' in VelraDex Gradle plugin jar", e);
        }
        logger.info("Using VelraDex Android version: {}", slAndroidVersion);
        // Added to debugImplementation only, so only debug variants compile against the agent
        // libraries, which fits the transform instrumenting only a Debug variant.
        project.getDependencies().add("debugImplementation", String.format("io.velradex.on-premise.agents.android:android-manifest-lib:%s", slAndroidVersion));
        project.getDependencies().add("debugImplementation", String.format("io.velradex.on-premise.agents.android:android-agent-footprints:%s", slAndroidVersion));
    }
}
