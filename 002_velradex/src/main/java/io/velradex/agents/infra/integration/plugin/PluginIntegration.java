/*
 * Picks the build system of a workspace by which build file exists, then either hands integration
 * or restoration to the Gradle integration or edits the sbt files itself. A Gradle main script
 * wins over 'build.sbt' when both exist, in integrate and restore alike, so both calls take the
 * same path for an unchanged workspace. The sbt path keeps its state on disk: integrate writes
 * '.slback' copies before appending to the files, and restore needs those copies and removes them,
 * so the two calls must alternate.
 */
package io.velradex.agents.infra.integration.plugin;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.agents.infra.integration.PluginSettings;
import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.exceptions.IntegrationException;
import io.velradex.agents.infra.integration.gradle.GradleIntegration;
import io.velradex.agents.infra.integration.gradle.model.ScriptLanguage;
import io.velradex.agents.infra.integration.plugin.model.IntegrationParams;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.TextFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Integrates the velradex build plugin into the build of a workspace, by its build files: a Gradle
 * root script (see GradleIntegration) or an sbt build ('build.sbt'): the plugin is added to
 * 'project/plugins.sbt' and its settings to 'build.sbt', after both are copied to '.slback' files;
 * restore puts the copies back.
 */
public class PluginIntegration {
    private static final Logger LOGGER = IntegrationLogger.getLogger();

    public static final String SBT_BUILD_FILE = "build.sbt";
    public static final String SBT_PLUGINS_FILE = PathUtils.join("project", "plugins.sbt");
    public static final String BACKUP_EXTENSION = ".slback";
    /**
     * Used with String.format: each '%%' becomes a literal '%' and '%s' takes the plugin version,
     * e.g. version 1.2 yields addSbtPlugin("io.velradex.on-premise.agents.plugin" %
     * "velradex-sbt-plugin" % "1.2").
     */
    public static final String SBT_PLUGIN = "addSbtPlugin(\"io.velradex.on-premise.agents.plugin\" %% \"velradex-sbt-plugin\" %% \"%s\")";
    public static final String SBT_SETTINGS_KEY = "velradexSettings";

    private final GradleIntegration gradleIntegration;

    public PluginIntegration() {
        this(new GradleIntegration());
    }

    public PluginIntegration(GradleIntegration gradleIntegration) {
        this.gradleIntegration = gradleIntegration;
    }

    /**
     * A workspace with neither build file is an error, not a false result; the sbt branch itself
     * only returns true or throws, so a false result can come only from the Gradle integration.
     */
    public boolean integrate(IntegrationParams params) throws IOException {
        String workspacePath = params.getWorkspacePath();
        if (isGradleBuild(workspacePath)) {
            // Java cannot import two types with the same simple name, so the Gradle
            // IntegrationParams is written out in full; it takes the same plugin info and
            // workspace path.
            return gradleIntegration.integrate(
                    new io.velradex.agents.infra.integration.gradle.model.IntegrationParams(params.getPluginInfo(), workspacePath));
        }
        if (isSbtBuild(workspacePath)) {
            return integrateSbt(params.getPluginInfo(), workspacePath);
        }
        throw new IntegrationException(String.format("Didn't find a Gradle or sbt build file in workspace '%s'", workspacePath));
    }

    /**
     * The build system is detected again from the files present, so the same build file must still
     * exist at restore time; the sbt branch throws when 'build.sbt' has no backup.
     */
    public boolean restore(String workspacePath) throws IOException {
        if (isGradleBuild(workspacePath)) {
            return gradleIntegration.restore(workspacePath);
        }
        if (isSbtBuild(workspacePath)) {
            return restoreSbt(workspacePath);
        }
        throw new IntegrationException(String.format("Didn't find a Gradle or sbt build file in workspace '%s'", workspacePath));
    }

    private static boolean isGradleBuild(String workspacePath) {
        // The main script file of any script language counts as a Gradle build.
        for (ScriptLanguage language : ScriptLanguage.values()) {
            if (FileAndFolderUtils.isFileExists(PathUtils.join(workspacePath, language.getMainScriptFileName()))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSbtBuild(String workspacePath) {
        return FileAndFolderUtils.isFileExists(PathUtils.join(workspacePath, SBT_BUILD_FILE));
    }

    private boolean integrateSbt(VelraDexPluginInfo pluginInfo, String workspacePath) throws IOException {
        // Checked before any file is touched, so a missing version leaves the workspace unchanged.
        if (StringUtils.isNullOrEmpty(pluginInfo.getPluginVersion())) {
            throw new IntegrationException("The version of the velradex-sbt-plugin must be given ('-pluginversion' or 'pluginVersion')");
        }
        String buildFile = PathUtils.join(workspacePath, SBT_BUILD_FILE);
        String pluginsFile = PathUtils.join(workspacePath, SBT_PLUGINS_FILE);
        // The backup of 'build.sbt' marks an integrated build; a second integrate would replace
        // the backups with the already changed files, so it is refused.
        if (FileAndFolderUtils.isFileExists(buildFile + BACKUP_EXTENSION)) {
            throw new IntegrationException(String.format("The sbt build '%s' is already integrated (backup exists); restore it first", buildFile));
        }
        // Stays empty when there is no plugins file, so the written plugins.sbt then holds only
        // the plugin line.
        String pluginsContent = "";
        if (FileAndFolderUtils.isFileExists(pluginsFile)) {
            pluginsContent = TextFileUtils.getContent(pluginsFile);
            FileAndFolderUtils.copyFile(pluginsFile, pluginsFile + BACKUP_EXTENSION);
        } else {
            // An empty backup of plugins.sbt means there was no (or an empty) file; restore deletes it.
            FileAndFolderUtils.verifyParentsExist(new File(pluginsFile));
            TextFileUtils.writeToFile(pluginsFile + BACKUP_EXTENSION, "", true);
        }
        // Both original contents are read and both backups written before either file is
        // rewritten, so if a write fails, the backups are there for restore.
        String buildContent = TextFileUtils.getContent(buildFile);
        FileAndFolderUtils.copyFile(buildFile, buildFile + BACKUP_EXTENSION);

        // The original text is kept and the plugin line is appended after a newline, so it lands
        // on its own line even when the file lacks a final newline.
        TextFileUtils.writeToFile(pluginsFile,
                pluginsContent + "\n" + String.format(SBT_PLUGIN, pluginInfo.getPluginVersion()) + "\n", true);
        // The settings block is appended after the original build content, separated by a newline.
        TextFileUtils.writeToFile(buildFile, buildContent + "\n" + createSbtSettings(pluginInfo), true);
        LOGGER.info("Integrated VelraDex into the sbt build '{}'", buildFile);
        return true;
    }

    /**
     * The settings as one map setting: velradexSettings := Map("name" -> "value", ...).
     */
    private static String createSbtSettings(VelraDexPluginInfo pluginInfo) {
        // Map-valued settings are left out; every other value is turned into text, backslashes are
        // doubled and double quotes escaped before quoting, e.g. the value a"b\c becomes a\"b\\c.
        // Entries follow the order of the map from toEntries.
        List<String> entries = new ArrayList<>();
        for (Map.Entry<String, Object> entry : PluginSettings.toEntries(pluginInfo).entrySet()) {
            if (!(entry.getValue() instanceof Map)) {
                entries.add(String.format("  %s -> %s", StringUtils.inQuotes(entry.getKey()),
                        StringUtils.inQuotes(String.valueOf(entry.getValue()).replace("\\", "\\\\").replace("\"", "\\\""))));
            }
        }
        // The result is a comment line, then 'ThisBuild / velradexSettings := Map(', the entries
        // one per line joined by commas, and a closing ')'.
        return "// Added by the VelraDex build scanner ('-sbt' mode); '-restoreSbt' restores the original build.\n"
                + "ThisBuild / " + SBT_SETTINGS_KEY + " := Map(\n" + StringUtils.join(entries, ",\n") + "\n)\n";
    }

    /**
     * Only the backup of 'build.sbt' is required; the plugins backup is restored when present.
     */
    private boolean restoreSbt(String workspacePath) throws IOException {
        String buildFile = PathUtils.join(workspacePath, SBT_BUILD_FILE);
        String pluginsFile = PathUtils.join(workspacePath, SBT_PLUGINS_FILE);
        if (!FileAndFolderUtils.isFileExists(buildFile + BACKUP_EXTENSION)) {
            throw new IntegrationException(String.format("The backup file '%s%s' is missing", buildFile, BACKUP_EXTENSION));
        }
        // 'build.sbt' is never deleted, even with an empty backup, since it existed before
        // integration.
        restoreFromBackup(buildFile, false);
        if (FileAndFolderUtils.isFileExists(pluginsFile + BACKUP_EXTENSION)) {
            restoreFromBackup(pluginsFile, true);
        }
        LOGGER.info("Restored the sbt build '{}' to its original state", buildFile);
        return true;
    }

    /**
     * Copies the backup over the file, or deletes the file when allowed and the backup has zero
     * length, then removes the backup, which lets a later integrate run again.
     */
    private static void restoreFromBackup(String file, boolean deleteWhenBackupEmpty) throws IOException {
        File backup = new File(file + BACKUP_EXTENSION);
        if (deleteWhenBackupEmpty && backup.length() == 0) {
            FileAndFolderUtils.deleteFile(new File(file));
        } else {
            FileAndFolderUtils.copyFile(backup.getAbsolutePath(), file);
        }
        FileAndFolderUtils.deleteFile(backup);
    }
}
