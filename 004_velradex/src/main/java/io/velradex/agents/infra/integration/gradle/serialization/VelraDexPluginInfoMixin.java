/*
 * Jackson mixin for VelraDexPluginInfo that renames selected fields to the property names the
 * generated script uses and hides the rest from output. Jackson matches its members to the target
 * class by name, and because the class is abstract it is never instantiated.
 */
package io.velradex.agents.infra.integration.gradle.serialization;

import io.velradex.agents.infra.integration.GradleProjectConfig;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnore;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson mixin for VelraDexPluginInfo: the annotated fields set the DSL property names, and the
 * JsonIgnore fields are left out of the generated script.
 */
public abstract class VelraDexPluginInfoMixin {


    /**
     * The name in JsonProperty becomes the DSL property name; for example, buildName is written as
     * build.
     */
    @JsonProperty("build")
    private String buildName;

    @JsonProperty("branch")
    private String branchName;

    @JsonProperty("server")
    private String serverUrl;

    @JsonProperty("customerid")
    private String customerId;

    @JsonProperty("buildScannerJar")
    private String scannerJar;

    @JsonProperty("testListenerJar")
    private String listenerJar;

    @JsonProperty("testListenerConfigFile")
    private String listenerConfigFile;

    @JsonIgnore
    GradleProjectConfig gradleProjectConfig;

    @JsonIgnore
    String pluginVersion;

    /**
     * The enabled flag is ignored on both the accessor and the field, which keeps it out of the
     * output whichever way Jackson finds it.
     */
    @JsonIgnore
    abstract boolean isEnabled();

    @JsonIgnore
    private boolean isEnabled;

    @JsonIgnore
    private String buildFilesFolders;

    @JsonIgnore
    private String buildFilesPatterns;

    @JsonIgnore
    private boolean recursiveOnBuildFilesFolders;

    @JsonIgnore
    private String overrideTestListenerPath;

    @JsonIgnore
    private String surefireArgLine;

    @JsonIgnore
    private String failsafeArgLine;

}
