/*
 * Answers whether a Gradle project has a given Android or Kotlin Android plugin applied, looked up
 * by plugin id, and converts slash-separated paths to the platform's file separator.
 */
package io.velradex.onpremise.agents.plugin;

import java.nio.file.FileSystems;

import org.gradle.api.Project;

public class PluginsUtils {

    public static final String ANDROID_PLUGIN_ID = "com.android.application";
    public static final String ANDROID_DYNAMIC_FEATURE_PLUGIN_ID = "com.android.dynamic-feature";
    public static final String ANDROID_LIBRARY_PLUGIN_ID = "com.android.library";
    public static final String KOTLIN_ANDROID_PLUGIN_ID = "kotlin-android";


    /**
     * True if the application, library or dynamic-feature plugin is applied; the Kotlin plugin is
     * not counted, so a project with only kotlin-android yields false.
     */
    public static boolean hasAnyAndroidPlugin(Project project) {
        return hasAndroidApplicationPlugin(project) || hasAndroidLibraryPlugin(project) || hasAndroidDynamicFeaturePlugin(project);
    }

    public static boolean hasAndroidLibraryPlugin(Project project) {
        return project.getPlugins().hasPlugin(ANDROID_LIBRARY_PLUGIN_ID);
    }

    public static boolean hasAndroidDynamicFeaturePlugin(Project project) {
        return project.getPlugins().hasPlugin(ANDROID_DYNAMIC_FEATURE_PLUGIN_ID);
    }

    public static boolean hasAndroidApplicationPlugin(Project project) {
        return project.getPlugins().hasPlugin(ANDROID_PLUGIN_ID);
    }

    public static boolean hasKotlinPlugin(Project project) {
        return project.getPlugins().hasPlugin(KOTLIN_ANDROID_PLUGIN_ID);
    }

    /**
     * Replaces all '/' with the systems file separator.
     */
    public static String sanitizeFileSeparators(String path) {
        // On Windows the separator is a backslash, so a/b/c becomes a\b\c; elsewhere the path
        // usually comes back unchanged. String.replace matches literally, so no regex escaping is
        // involved.
        String fileSeparator = FileSystems.getDefault().getSeparator();
        return path.replace("/", fileSeparator);
    }
}
