/*
 * Holds the test listener agent's settings as plain fields plus nested setting objects, each
 * starting with a default instance. Fields such as the test stage, app name and lab id come from
 * ConfigurationData. cloneIt starts from the shallow Object.clone and calls the inherited
 * cloneSettingsInto. It then gives the clone its own participants list and its own copies of six
 * nested objects, so changes to those in the clone do not reach the original. createPropConverters
 * names the properties, in order, for the inherited string handling that toString uses.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.commons.TestStageUtils;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.logs.config.LogbackLogConfiguration;
import io.velradex.onpremise.agents.otel.OtelConfiguration;
import io.velradex.onpremise.agents.tia.config.NotifyInstrumentationInfoSettings;
import io.velradex.onpremise.agents.tia.config.TiaSettings;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

/**
 * The test listener agent's configuration: read from velradex-configuration.json, then from the
 * sl.* system properties, then kept up to date from the server (remote configuration).
 */
@Getter
@Setter
public class TestListenerConfiguration extends ConfigurationData implements Cloneable {

    /**
     * The agent is on unless the configuration turns it off.
     */
    private boolean enabled = true;
    private String customerId;
    private String testGroupId;
    /**
     * An execution opened outside this JVM (e.g. by the CLI "start" or a build plugin), used when
     * its stage matches the configured test stage.
     */
    private String testExecutionId;
    private String testExecutionIdStage;
    private boolean executedByPlugin;
    private boolean enablePerThreadCoverage;
    /**
     * Substring of a jar location whose classes are not instrumented.
     */
    private String jarToExclude;
    private String excludedClassMethods;
    /**
     * How often queued test events are sent, in milliseconds.
     */
    private Long interval = 5000L;
    private int maxItemsInQueue = 1000;
    /**
     * cloneIt gives the clone a new list, but the ParticipantInfo entries themselves are the same
     * objects in both lists.
     */
    private List<ParticipantInfo> testParticipants = new ArrayList<>();

    /**
     * cloneIt calls clone on six of these nested objects, so they must stay non-null for copying
     * to work.
     */
    private FeaturesData featuresData = new FeaturesData();
    private DebugSettings debugSettings = new DebugSettings();
    private InstrumentationSettings instrumentationSettings = new InstrumentationSettings();
    private TiaSettings tiaSettings = new TiaSettings();
    private NotifyInstrumentationInfoSettings notifyInstrumentationInfo = new NotifyInstrumentationInfoSettings();
    private OtelConfiguration otelConfiguration = new OtelConfiguration();
    private LogbackLogConfiguration logConfiguration = new LogbackLogConfiguration();

    @Override
    public String getAgentType() {
        // The name of the enum constant, that is "TestListener".
        return AgentType.TestListener.name();
    }

    public boolean isUnitTestsStage() {
        // Uses the stage exactly as stored, without the "Unit Tests" default that
        // ConfigValuesResolver.resolveTestStage supplies for an empty stage.
        return TestStageUtils.isUnitTestsStage(getTestStage());
    }

    public boolean isOtelEnabled() {
        // Boolean.TRUE.equals treats a null enabled flag the same as false.
        return otelConfiguration != null && Boolean.TRUE.equals(otelConfiguration.getEnabled());
    }

    public boolean isShowBytecodeBeforeInstrumentation() {
        // A null flag counts as off, but debugSettings itself is read without a null check.
        return Boolean.TRUE.equals(debugSettings.getShowBytecodeBeforeInstrumentation());
    }

    public boolean isShowBytecodeAfterInstrumentation() {
        return Boolean.TRUE.equals(debugSettings.getShowBytecodeAfterInstrumentation());
    }

    @Override
    public Object cloneIt() {
        try {
            // Copies every field shallowly, so without the following lines the clone and the
            // original would share the participants list and the nested objects.
            TestListenerConfiguration clone = (TestListenerConfiguration) super.clone();
            cloneSettingsInto(clone);
            clone.testParticipants = new ArrayList<>(testParticipants);
            clone.featuresData = featuresData.clone();
            clone.debugSettings = debugSettings.clone();
            clone.instrumentationSettings = instrumentationSettings.clone();
            clone.tiaSettings = tiaSettings.clone();
            clone.notifyInstrumentationInfo = notifyInstrumentationInfo.clone();
            clone.otelConfiguration = otelConfiguration.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            // The nested clone calls declare a checked exception, which is rethrown unchecked so
            // callers of cloneIt need no handler.
            throw new IllegalStateException("Failed to clone the configuration", e);
        }
    }

    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        // Simple properties are added with their values as they are. FeaturesData, DebugSettings,
        // TiaSettings and OtelConfiguration get their own converters, while
        // instrumentationSettings and notifyInstrumentationInfo are added as simple properties.
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();
        propConverts.putSimpleProperty("enabled", enabled);
        propConverts.putSimpleProperty("customerId", customerId);
        // The properties inherited from ConfigurationData are listed here, between customerId and
        // testGroupId.
        addPropConverters(propConverts);
        propConverts.putSimpleProperty("testGroupId", testGroupId);
        propConverts.putSimpleProperty("testExecutionId", testExecutionId);
        propConverts.putSimpleProperty("testExecutionIdStage", testExecutionIdStage);
        propConverts.putSimpleProperty("executedByPlugin", executedByPlugin);
        propConverts.putSimpleProperty("enablePerThreadCoverage", enablePerThreadCoverage);
        propConverts.putSimpleProperty("jarToExclude", jarToExclude);
        propConverts.putSimpleProperty("excludedClassMethods", excludedClassMethods);
        propConverts.putSimpleProperty("interval", interval);
        propConverts.putSimpleProperty("maxItemsInQueue", maxItemsInQueue);
        propConverts.putSimplePropList("testParticipants", testParticipants);
        propConverts.add(new FeaturesData.FeaturesDataPropValueConverter("featuresData", featuresData));
        propConverts.add(new DebugSettings.DebugSettingsPropValueConverter("debugSettings", debugSettings));
        propConverts.putSimpleProperty("instrumentationSettings", instrumentationSettings);
        propConverts.add(new TiaSettings.TiaSettingsPropValueConverter("tiaSettings", tiaSettings));
        propConverts.putSimpleProperty("notifyInstrumentationInfo", notifyInstrumentationInfo);
        propConverts.add(new OtelConfiguration.OtelConfigurationPropValueConverter("otelConfiguration", otelConfiguration));
        return propConverts;
    }

    @Override
    public String toString() {
        return toStringProperties("TestListenerConfiguration", true, WITHOUT_CONVERTER);
    }
}
