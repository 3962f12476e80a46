package io.velradex.agents.infra.integration.maven.integration;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.agents.infra.integration.PluginSettings;
import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.maven.PluginStringBuilder;
import io.velradex.agents.infra.integration.maven.entities.PomFile;
import io.velradex.agents.infra.integration.maven.utils.PomFileUtils;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.TextFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Adds the velradex-maven-plugin, configured from the plugin info, to the build plugins of the root
 * pom. Every pom of the workspace is first copied to 'pom.xml.slback', so the pom restore mode can put
 * them all back; an existing backup of the root pom is kept and used as the content to integrate.
 * A root pom that already has the plugin or a backup is skipped, unless
 * overrideExistingIntegration is set.
 */
public class MavenIntegration {
    private static final Logger LOGGER = IntegrationLogger.getLogger();

    public static final String PLUGIN_GROUP_ID = "io.velradex.on-premise.agents.plugin";
    public static final String PLUGIN_ARTIFACT_ID = "velradex-maven-plugin";
    public static final String BACKUP_EXTENSION = ".slback";
    private static final String[] PLUGIN_GOALS = {"build-scanner", "test-listener"};

    private final MavenIntegrationInfo integrationInfo;
    private final boolean overrideExistingIntegration;

    public MavenIntegration(MavenIntegrationInfo integrationInfo, boolean overrideExistingIntegration) {
        this.integrationInfo = integrationInfo;
        this.overrideExistingIntegration = overrideExistingIntegration;
    }

    public MavenIntegrationResult integrate() {
        PomFile rootPom = integrationInfo.getCollectedPomFiles().getRootPomFile();
        try {
            String rootPomContent = TextFileUtils.getContent(rootPom.getPath());
            if (!overrideExistingIntegration && isIntegrated(rootPom, rootPomContent)) {
                return new MavenIntegrationResult(IntegrationStatus.SKIP,
                        String.format("The pom file '%s' is already integrated with VelraDex", rootPom.getPath()));
            }
            boolean rootBackupExists = new File(rootPom.getPath() + BACKUP_EXTENSION).exists();
            if (rootBackupExists) {
                rootPomContent = TextFileUtils.getContent(rootPom.getPath() + BACKUP_EXTENSION);
            }
            for (PomFile pomFile : workspacePoms()) {
                if (rootBackupExists && pomFile == rootPom) {
                    continue;
                }
                FileAndFolderUtils.copyFile(pomFile.getPath(), pomFile.getPath() + BACKUP_EXTENSION);
                LOGGER.info("Created backup file '{}{}'", pomFile.getPath(), BACKUP_EXTENSION);
            }
            if (!integrationInfo.getCollectedPomFiles().getExternalParentPoms().isEmpty()) {
                LOGGER.info("The root pom inherits from {}; they are left unchanged",
                        integrationInfo.getCollectedPomFiles().getExternalParentPoms());
            }
            TextFileUtils.writeToFile(rootPom.getPath(), addPlugin(rootPomContent), true);
            return new MavenIntegrationResult(IntegrationStatus.SUCCESS,
                    String.format("Pom integration was completed: %s %s was added to '%s'",
                            PLUGIN_ARTIFACT_ID, integrationInfo.getPluginVersion(), rootPom.getPath()));
        } catch (Exception e) {
            LOGGER.error("Pom integration of '{}' failed", rootPom.getPath(), e);
            return new MavenIntegrationResult(IntegrationStatus.FAIL,
                    String.format("Pom integration of '%s' failed: %s", rootPom.getPath(), e.getMessage()));
        }
    }

    private List<PomFile> workspacePoms() {
        List<PomFile> pomFiles = new ArrayList<>();
        pomFiles.add(integrationInfo.getCollectedPomFiles().getRootPomFile());
        pomFiles.addAll(integrationInfo.getCollectedPomFiles().getRemainingPomFiles());
        return pomFiles;
    }

    private static boolean isIntegrated(PomFile rootPom, String rootPomContent) {
        return rootPomContent.contains("<artifactId>" + PLUGIN_ARTIFACT_ID + "</artifactId>")
                || new File(rootPom.getPath() + BACKUP_EXTENSION).exists();
    }

    /**
     * Puts the plugin first in the plugins of the project's build (not of a profile, not the plugin
     * management), creating the build or plugins element when missing.
     */
    protected String addPlugin(String pomContent) {
        String indent = PomFileUtils.detectIndent(pomContent);
        int profilesStart = pomContent.indexOf("<profiles>");
        int profilesEnd = pomContent.indexOf("</profiles>");
        int buildStart = indexOutside(pomContent, "<build>", 0, profilesStart, profilesEnd);
        if (buildStart < 0) {
            int projectEnd = pomContent.lastIndexOf("</project>");
            String build = indent + "<build>\n" + indent + indent + "<plugins>\n" + createPlugin(3, indent)
                    + indent + indent + "</plugins>\n" + indent + "</build>\n";
            return pomContent.substring(0, projectEnd) + build + pomContent.substring(projectEnd);
        }
        int buildEnd = pomContent.indexOf("</build>", buildStart);
        int managementStart = pomContent.indexOf("<pluginManagement>", buildStart);
        int managementEnd = pomContent.indexOf("</pluginManagement>", buildStart);
        int pluginsStart = indexOutside(pomContent, "<plugins>", buildStart, managementStart, managementEnd);
        if (pluginsStart < 0 || pluginsStart > buildEnd) {
            int insertAt = pomContent.indexOf('\n', buildStart) + 1;
            String plugins = indent + indent + "<plugins>\n" + createPlugin(3, indent) + indent + indent + "</plugins>\n";
            return pomContent.substring(0, insertAt) + plugins + pomContent.substring(insertAt);
        }
        int insertAt = pomContent.indexOf('\n', pluginsStart) + 1;
        return pomContent.substring(0, insertAt) + createPlugin(3, indent) + pomContent.substring(insertAt);
    }

    /**
     * The first occurrence from 'from' that is not within [excludedStart, excludedEnd].
     */
    private static int indexOutside(String text, String value, int from, int excludedStart, int excludedEnd) {
        int index = text.indexOf(value, from);
        while (index >= 0 && excludedStart >= 0 && excludedEnd > excludedStart && index > excludedStart && index < excludedEnd) {
            index = text.indexOf(value, excludedEnd);
        }
        return index;
    }

    private String createPlugin(int pluginIndentLevel, String indent) {
        PluginStringBuilder builder = new PluginStringBuilder(pluginIndentLevel, indent);
        builder.openTag(pluginIndentLevel, "plugin").newLine()
                .appendGroupId(PLUGIN_GROUP_ID)
                .appendArtifactId(PLUGIN_ARTIFACT_ID)
                .appendVersion(integrationInfo.getPluginVersion())
                .openConfigurationTag();
        for (Map.Entry<String, Object> entry : configurationEntries().entrySet()) {
            if (entry.getValue() instanceof Map) {
                builder.openConfigurationMapTag(entry.getKey());
                for (Map.Entry<?, ?> mapEntry : ((Map<?, ?>) entry.getValue()).entrySet()) {
                    builder.appendTextTag(String.valueOf(mapEntry.getKey()), xmlEscape(String.valueOf(mapEntry.getValue())));
                }
                builder.closeConfigurationMapTag(entry.getKey());
            } else {
                builder.appendTextTag(entry.getKey(), xmlEscape(String.valueOf(entry.getValue())));
            }
        }
        builder.closeConfigurationTag()
                .openExecutionsTag()
                .openTag("execution")
                .openTag("goals");
        for (String goal : PLUGIN_GOALS) {
            builder.appendTextTag("goal", goal);
        }
        return builder.closeTag("goals")
                .closeTag("execution")
                .closeExecutionsTag()
                .closePluginTag()
                .toString();
    }

    /**
     * The plugin settings, plus the settings only the maven plugin has.
     */
    private Map<String, Object> configurationEntries() {
        VelraDexPluginInfo pluginInfo = integrationInfo.getPluginInfo();
        Map<String, Object> entries = PluginSettings.toEntries(pluginInfo);
        entries.put("enabled", pluginInfo.isEnabled());
        putIfSet(entries, "buildFilesFolders", pluginInfo.getBuildFilesFolders());
        putIfSet(entries, "buildFilesPatterns", pluginInfo.getBuildFilesPatterns());
        entries.put("recursiveOnBuildFilesFolders", pluginInfo.isRecursiveOnBuildFilesFolders());
        putIfSet(entries, "overrideTestListenerPath", pluginInfo.getOverrideTestListenerPath());
        putIfSet(entries, "surefireArgLine", pluginInfo.getSurefireArgLine());
        putIfSet(entries, "failsafeArgLine", pluginInfo.getFailsafeArgLine());
        return entries;
    }

    private static void putIfSet(Map<String, Object> entries, String name, String value) {
        if (value != null) {
            entries.put(name, value);
        }
    }

    private static String xmlEscape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public enum IntegrationStatus {
        SUCCESS,
        SKIP,
        FAIL
    }

    @Getter
    @AllArgsConstructor
    public static class MavenIntegrationResult {
        private final IntegrationStatus status;
        private final String description;
    }
}
