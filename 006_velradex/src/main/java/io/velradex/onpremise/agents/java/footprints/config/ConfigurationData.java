/*
 * Holds the agent's footprints configuration as an abstract SLAgentConfiguration, with Lombok
 * generating accessors for the plain fields and the nested settings objects. Subclasses call
 * cloneSettingsInto to deep-copy the nested settings and addPropConverters to register every field
 * by name. The nested objects are created when the instance is built, except the debug settings,
 * so the delegating accessors start with non-null targets.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.onpremise.agents.commons.configuration.SLRemoteConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.ExecutionResolverSettings;
import io.velradex.onpremise.agents.java.footprints.telemetry.ContextPropagationTelemetrySettings;
import lombok.Getter;
import lombok.Setter;

/**
 * The configuration the footprints pipeline needs: where to send (token, server, proxy), which
 * build session and lab the footprints belong to, and the footprints, execution resolving and
 * telemetry settings. The build session values are kept in {@link BuildSessionSettings}; the flat
 * accessors (appName, buildSessionId, includes...) read and write it, so remote configuration and
 * system properties can set them by their plain names.
 */
@Getter
@Setter
public abstract class ConfigurationData extends SLAgentConfiguration implements SLRemoteConfiguration {

    /**
     * Connection and placement values, registered under the same names in addPropConverters.
     */
    private String token;
    private String server;
    private String proxy;
    private String labId;
    private String testStage;
    private String moduleName;

    /**
     * Target of the delegating build session accessors below; replacing it through its setter
     * changes what they read.
     */
    private BuildSessionSettings buildSessionSettings = new BuildSessionSettings();
    private FootprintsSettings footprintsSettings = new FootprintsSettings();
    /**
     * Null unless configured: FootprintsDebug then reads sl.logFootprints, sl.dumpFootprints and
     * sl.logRedefinedClassBytecode.
     */
    private FootprintsDebugSettings footprintsDebugSettings;
    /**
     * Defaults come from ExecutionResolverSettings: a 10-second timer, a delay of 60 and 100 cache
     * entries.
     */
    private ExecutionResolverSettings executionResolverSettings = new ExecutionResolverSettings();
    private ContextPropagationTelemetrySettings contextPropagationTelemetry = new ContextPropagationTelemetrySettings();

    /**
     * Overrides the SLRemoteConfiguration getter so that it reads the nested build session
     * settings.
     */
    @Override
    public String getBuildSessionId() {
        return buildSessionSettings.getBuildSessionId();
    }

    public void setBuildSessionId(String buildSessionId) {
        buildSessionSettings.setBuildSessionId(buildSessionId);
    }

    @Override
    public String getAppName() {
        return buildSessionSettings.getAppName();
    }

    public void setAppName(String appName) {
        buildSessionSettings.setAppName(appName);
    }

    @Override
    public String getBuildName() {
        return buildSessionSettings.getBuildName();
    }

    public void setBuildName(String buildName) {
        buildSessionSettings.setBuildName(buildName);
    }

    @Override
    public String getBranchName() {
        return buildSessionSettings.getBranchName();
    }

    public void setBranchName(String branchName) {
        buildSessionSettings.setBranchName(branchName);
    }

    public String getIncludes() {
        return buildSessionSettings.getIncludes();
    }

    public void setIncludes(String includes) {
        buildSessionSettings.setIncludes(includes);
    }

    public String getExcludes() {
        return buildSessionSettings.getExcludes();
    }

    public void setExcludes(String excludes) {
        buildSessionSettings.setExcludes(excludes);
    }

    /**
     * Merging is left to BuildSessionSettings, which adds to the current excludes rather than
     * replacing them.
     */
    public void mergeExcludes(String additionalExcludes) {
        buildSessionSettings.mergeExcludes(additionalExcludes);
    }

    /**
     * Whether the build session is configured is decided by BuildSessionSettings, not by checking
     * buildSessionId here.
     */
    public boolean isBuildSessionSettingsConfigured() {
        return buildSessionSettings.isConfigured();
    }

    /**
     * The footprints flags are stored in FootprintsSettings; these accessors only forward to it.
     */
    public boolean isAnonymousExecution() {
        return footprintsSettings.isAnonymousExecution();
    }

    public void setAnonymousExecution(boolean anonymousExecution) {
        footprintsSettings.setAnonymousExecution(anonymousExecution);
    }

    public boolean isSendFootprints() {
        return footprintsSettings.isSendFootprints();
    }

    public void setSendFootprints(boolean sendFootprints) {
        footprintsSettings.setSendFootprints(sendFootprints);
    }

    /**
     * Read-only here: no setter for this flag is declared, and Lombok makes none because there is
     * no such field.
     */
    public boolean isSendInitFootprints() {
        return footprintsSettings.isSendInitFootprints();
    }

    /**
     * Copies the nested settings too, so a listener changing its clone leaves this configuration
     * as it is.
     */
    protected void cloneSettingsInto(ConfigurationData clone) throws CloneNotSupportedException {
        // Each nested object is cloned, because a shallow clone would share them and a change in
        // one copy would show in the other.
        clone.buildSessionSettings = buildSessionSettings.clone();
        clone.footprintsSettings = footprintsSettings.clone();
        // The debug settings may be null, so they are cloned only when present.
        clone.footprintsDebugSettings = footprintsDebugSettings != null ? footprintsDebugSettings.clone() : null;
        clone.executionResolverSettings = executionResolverSettings.clone();
        clone.contextPropagationTelemetry = contextPropagationTelemetry.clone();
    }

    /**
     * Registers every field under its own name; the nested settings use their own converters and
     * the resolver and telemetry settings are simple properties.
     */
    protected void addPropConverters(StringableConfiguration.PropConvertList propConverts) {
        propConverts.putSimpleProperty("token", token);
        propConverts.putSimpleProperty("server", server);
        propConverts.putSimpleProperty("proxy", proxy);
        propConverts.putSimpleProperty("labId", labId);
        propConverts.putSimpleProperty("testStage", testStage);
        propConverts.putSimpleProperty("moduleName", moduleName);
        propConverts.add(new BuildSessionSettings.BuildSessionSettingsPropValueConverter("buildSessionSettings", buildSessionSettings));
        propConverts.add(new FootprintsSettings.FootprintsSettingsPropValueConverter("footprintsSettings", footprintsSettings));
        // The debug settings converter may receive null, since these settings are not created by
        // default.
        propConverts.add(new FootprintsDebugSettings.FootprintsDebugSettingsPropValueConverter("footprintsDebugSettings", footprintsDebugSettings));
        propConverts.putSimpleProperty("executionResolverSettings", executionResolverSettings);
        propConverts.putSimpleProperty("contextPropagationTelemetry", contextPropagationTelemetry);
    }
}
