/*
 * Connects the test-framework integration helpers to one shared EventsDispatcher and TIAManager,
 * and builds the static map from framework class names to the visitor creators used when weaving.
 * initHelpers pushes the shared objects into each helper singleton and starts the SoapUI and
 * Cucumber helpers. getVisitorsCreators fills the map on its first call and afterwards returns
 * that same map. Which entries it holds depends on the sl.runCucumber, sl.runKarate and
 * sl.runSpock system properties and on SpockMonitor's state at that first call. TestNG, SoapUI and
 * Cucumber creators register their matching classes themselves instead of going into the map.
 */
package io.velradex.onpremise.agents.integrations.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.cucumber.CucumberVisitorCreator;
import io.velradex.onpremise.agents.integrations.cucumber.CucumberWeavingHelper;
import io.velradex.onpremise.agents.integrations.infra.AgentContext;
import io.velradex.onpremise.agents.integrations.infra.ClassProvider;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit3.JUnit3MethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit3.JUnit3WeavingHelper;
import io.velradex.onpremise.agents.integrations.junit4.JUnit4MethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit4.JUnit4RunnerMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit4.JUnit4WeavingHelper;
import io.velradex.onpremise.agents.integrations.junit5.JUnit5MethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit5.JUnit5WeavingHelper;
import io.velradex.onpremise.agents.integrations.karate.KarateFeatureRuntimeMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.karate.KarateFeatureWeavingHelper;
import io.velradex.onpremise.agents.integrations.karate.KarateScenarioRuntimeMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.karate.KarateScenarioWeavingHelper;
import io.velradex.onpremise.agents.integrations.soapui.SoapUIMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.soapui.SoapUIWeavingHelper;
import io.velradex.onpremise.agents.integrations.spock.NodeTestTaskMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.spock.SpockPlatformSpecRunnerMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.spock.SpockSpecElementInfoMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.spock.SpockSpecificationWeavingHelper;
import io.velradex.onpremise.agents.integrations.testng.TestNGMethodVisitorCreator;
import io.velradex.onpremise.agents.testevents.EventsDispatcher;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.testlistener.config.InstrumentationSettings;
import io.velradex.onpremise.agents.tia.core.CucumberNameHelper;
import io.velradex.onpremise.agents.tia.core.SpockMonitor;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.util.HashMap;
import java.util.Map;

public class TestFrameworkIntegrationsInitializer {

    private static final Logger LOG = LogFactory.getLogger(TestFrameworkIntegrationsInitializer.class);

    private static final String JUNIT3_TEST_RESULT_CLASS =          "junit.framework.TestResult";
    private static final String JUNIT4_RUN_NOTIFIER_CLASS =         "io.velradex.dependencies.org.junit.runner.notification.RunNotifier";
    private static final String JUNIT4_BLOCK_CLASS_RUNNER =         "io.velradex.dependencies.org.junit.runners.BlockJUnit4ClassRunner";
    private static final String JUNIT4_PARAMS_CLASS_RUNNER =        "junitparams.JUnitParamsRunner";
    private static final String INTUIT_KARATE_SCENARIO_RUNTIME =    "io.velradex.dependencies.com.intuit.karate.core.ScenarioRuntime";
    private static final String INTUIT_KARATE_FEATURE_RUNTIME  =    "io.velradex.dependencies.com.intuit.karate.core.FeatureRuntime";
    private static final String SPOCK_PLATFORM_SPEC_RUNNER =        "io.velradex.dependencies.org.spockframework.runtime.PlatformSpecRunner";
    private static final String SPOCK_SPEC_ELEMENT_INFO =           "io.velradex.dependencies.org.spockframework.runtime.model.SpecElementInfo";
    private static final String SPOCK_JUNIT5_NODE_TEST_TASK      =  "io.velradex.dependencies.org.junit.platform.engine.support.hierarchical.NodeTestTask";
    public static final String JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS =  "io.velradex.dependencies.org.junit.platform.launcher.core.ExecutionListenerAdapter";


    /**
     * Filled once by initMvCreators and reset only by clearMappingForTest. Keys are class names
     * after addEntry's normalization. It is shared by every caller of getVisitorsCreators.
     */
    private static final Map<String, MatchMethodVisitorCreator> mvCreators = new HashMap<>();

    /**
     * Sets process-wide state on singletons. A later call replaces the dispatcher held by each
     * helper, and it starts the SoapUI and Cucumber helpers again.
     */
    public static void initHelpers(TIAManager tiaManager, EventsDispatcher eventsDispatcher,
            ClassProvider classProvider, FeaturesData featuresData, InstrumentationSettings instrumentationSettings) {
        SoapUIWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        JUnit3WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        // JUnit3 is the only helper here that also receives the ClassProvider.
        JUnit3WeavingHelper.getInstance().setInstrumentedClassProvider(classProvider);
        JUnit4WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        JUnit5WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        CucumberWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);

        SoapUIWeavingHelper.start(tiaManager);
        CucumberWeavingHelper.start(tiaManager);

        // The Cucumber line-number removal flag is taken from featuresData at this point, not read
        // again later.
        CucumberNameHelper.getInstance().setFeatureEnabled(featuresData.getRemoveCucumberLineNumber());

        AgentContext.initialize(tiaManager, eventsDispatcher, featuresData);

        KarateScenarioWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        KarateFeatureWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);

        SpockSpecificationWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
    }

    /**
     * Returns the live static map, not a copy, so changes made by a caller are seen by every later
     * caller. The settings argument only has an effect on the first call, while the map is still
     * empty.
     */
    public static Map<String, MatchMethodVisitorCreator> getVisitorsCreators(InstrumentationSettings instrumentationSettings) {
        initMvCreators(instrumentationSettings);
        return mvCreators;
    }

    private static void initMvCreators(InstrumentationSettings instrumentationSettings) {
        // Emptiness is the only guard. Later calls keep the first result even if the settings or
        // system properties have changed since, until clearMappingForTest empties the map.
        if (!mvCreators.isEmpty())
            return;

        // With sl.runCucumber=true, none of the four JUnit3/JUnit4 keys are added.
        if (isNotCucumberOnly()) {
            addEntry(JUNIT3_TEST_RESULT_CLASS,  new JUnit3MethodVisitorCreator());
            addEntry(JUNIT4_RUN_NOTIFIER_CLASS, new JUnit4MethodVisitorCreator());
            addEntry(JUNIT4_BLOCK_CLASS_RUNNER, new JUnit4RunnerMethodVisitorCreator());
            // Two runner classes get separate instances of the same creator type, so both runners
            // are instrumented the same way.
            addEntry(JUNIT4_PARAMS_CLASS_RUNNER, new JUnit4RunnerMethodVisitorCreator());
        }
        addEntry(INTUIT_KARATE_SCENARIO_RUNTIME,  new KarateScenarioRuntimeMethodVisitorCreator());
        addEntry(INTUIT_KARATE_FEATURE_RUNTIME,   new KarateFeatureRuntimeMethodVisitorCreator());
        addEntry(SPOCK_PLATFORM_SPEC_RUNNER,      new SpockPlatformSpecRunnerMethodVisitorCreator());
        addEntry(SPOCK_SPEC_ELEMENT_INFO,         new SpockSpecElementInfoMethodVisitorCreator());
        addEntry(SPOCK_JUNIT5_NODE_TEST_TASK,     new NodeTestTaskMethodVisitorCreator());
        // Any one of four conditions suppresses the JUnit5 listener entry. For example,
        // sl.runSpock=true, or Spock already detected as running, leaves ExecutionListenerAdapter
        // out of the map.
        if (enableJUnit5Reporting()) {
            addEntry(JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS, new JUnit5MethodVisitorCreator());
        }

        // These creators register their own matching classes rather than being added to
        // mvCreators. Because of the guard above, this happens only when the map is first filled.
        new TestNGMethodVisitorCreator().registerMatchingClasses();
        new SoapUIMethodVisitorCreator().registerMatchingClasses();
        // Cucumber registration depends on the instrumentation settings, not on the sl.runCucumber
        // property used above.
        if (instrumentationSettings.getCucumberEnabled())
            new CucumberVisitorCreator().registerMatchingClasses();
    }

    /**
     * Reads the property on each call and treats it as false when it is absent.
     */
    private static boolean isNotCucumberOnly() {
        return !SystemPropertiesHelper.getBoolProperty("sl.runCucumber", false);
    }

    private static boolean enableJUnit5Reporting() {
        return !SystemPropertiesHelper.getBoolProperty("sl.runKarate", false)
                && !SystemPropertiesHelper.getBoolProperty("sl.runSpock", false)
                && !SpockMonitor.INSTANCE.isSpockRunning()
                && !SystemPropertiesHelper.getBoolProperty("sl.runCucumber", false);
    }

    /**
     * Public, so other code can add or override entries. A second put for the same normalized name
     * replaces the earlier creator. A name that ClassNameConverter reports as internal form is
     * converted with binaryToClassName first, so the entry is stored under the converted spelling.
     */
    public static void addEntry(String className, MatchMethodVisitorCreator mvCreator) {
        String srcClassName = className;

        if (ClassNameConverter.isInternalClassName(className)) {
            srcClassName = ClassNameConverter.binaryToClassName(className);
            LOG.debug("Internal class name was normalized: '{}'", srcClassName);
        }

        mvCreators.put(srcClassName, mvCreator);
    }

    /**
     * Package-private reset, so the next getVisitorsCreators call rebuilds the map using the
     * settings and properties in force at that time.
     */
    static void clearMappingForTest() {
        mvCreators.clear();
    }
}
