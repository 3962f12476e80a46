package io.velradex.agents.infra.integration;

import io.velradex.agents.infra.integration.enums.ExecutionType;
import io.velradex.agents.infra.integration.enums.LogDestination;
import io.velradex.agents.infra.integration.enums.LogLevel;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonAnySetter;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The json configuration file of a build-file integration ('-configfile'): the settings the
 * velradex build plugin (maven, gradle, sbt) is configured with, plus what the integration itself
 * needs (plugin version, gradle projects). Entries the file has and this class does not are kept in
 * unrecognisedFields, to be reported.
 */
@Data
@NoArgsConstructor
public class VelraDexPluginInfo {
    private String token;
    private String tokenFile;
    private String customerId;
    private String serverUrl;
    private String proxy;

    private String appName;
    private String moduleName;
    private String branchName;
    private String buildName;
    private String buildSessionId;
    private String buildSessionIdFile;
    private boolean createBuildSessionId;
    private boolean createPRBuildSessionId;
    private String repositoryUrl;
    private Integer pullRequestNumber;
    private String latestCommit;
    private String targetBranch;
    private String labId;
    private String testStage;

    private String packagesIncluded;
    private String packagesExcluded;
    private String filesIncluded;
    private String filesExcluded;
    private Boolean recursive;

    private ExecutionType executionType;
    private Boolean logEnabled;
    private LogLevel logLevel;
    private LogDestination logDestination;
    private String logFolder;
    private String filesStorage;
    private Map<String, String> metadata;
    private Map<String, String> velradexJvmParams;

    private String scannerJar;
    private String listenerJar;
    private String listenerConfigFile;

    /**
     * The plugin version to integrate; the recommended one is fetched when empty.
     */
    private String pluginVersion;
    private GradleProjectConfig gradleProjectConfig;

    // maven plugin only
    private boolean enabled = true;
    private String buildFilesFolders;
    private String buildFilesPatterns;
    private boolean recursiveOnBuildFilesFolders;
    private String overrideTestListenerPath;
    private String surefireArgLine;
    private String failsafeArgLine;

    @JsonIgnore
    private Map<String, String> unrecognisedFields = new LinkedHashMap<>();

    @JsonAnySetter
    public void addUnrecognisedField(String name, Object value) {
        unrecognisedFields.put(name, String.valueOf(value));
    }
}
