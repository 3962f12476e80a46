/*
 * Builds the lookup table that maps test-framework class names to the method-visitor creators used
 * to instrument those classes, and passes shared runtime objects to each framework's weaving
 * helper. initHelpers gives the events dispatcher, TIA manager, class provider and feature flags
 * to the helper singletons and to AgentContext. getVisitorsCreators fills a static map the first
 * time it finds the map empty and returns that same map on every call. System properties and the
 * Cucumber setting decide which entries are added. TestNG, SoapUI and Cucumber creators are not
 * put in the map here; each has registerMatchingClasses called on it instead.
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
import io.velradex.onpremise.agents.integrations.scalatest.ScalatestAsyncEngineMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.scalatest.ScalatestEngineMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.scalatest.ScalatestSuiteMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.scalatest.ScalatestWeavingHelper;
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

    private static final String JUNIT3_TEST_RESULT_CLASS    = "junit.framework.TestResult";
    private static final String JUNIT4_RUN_NOTIFIER_CLASS   = "org.junit.runner.notification.RunNotifier";
    private static final String JUNIT4_BLOCK_CLASS_RUNNER   = "org.junit.runners.BlockJUnit4ClassRunner";
    private static final String JUNIT4_PARAMS_CLASS_RUNNER   = "junitparams.JUnitParamsRunner";
    private static final String INTUIT_KARATE_SCENARIO_RUNTIME = "com.intuit.karate.core.ScenarioRuntime";
    private static final String INTUIT_KARATE_FEATURE_RUNTIME = "com.intuit.karate.core.FeatureRuntime";
    private static final String SPOCK_PLATFORM_SPEC_RUNNER = "org.spockframework.runtime.PlatformSpecRunner";
    private static final String SPOCK_SPEC_ELEMENT_INFO    = "org.spockframework.runtime.model.SpecElementInfo";
    private static final String SPOCK_JUNIT5_NODE_TEST_TASK    = "org.junit.platform.engine.support.hierarchical.NodeTestTask";
    public static final String JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS  = "org.junit.platform.launcher.core.ExecutionListenerAdapter";
    private static final String SCALATEST_ENGINE    = "org.scalatest.SuperEngine";
    private static final String SCALATEST_ASYNC_ENGINE    = "org.scalatest.AsyncSuperEngine";
    private static final String SCALATEST_SUITE    = "org.scalatest.Suite$";

    /**
     * Shared by every caller and keyed by class name after addEntry has normalized it. It is
     * filled only while empty, so entries from the first fill persist until clearMappingForTest.
     */
    static private final Map<String, MatchMethodVisitorCreator> mvCreators = new HashMap<>();

    /**
     * The helpers are reached through getInstance or static methods, so the dispatcher and manager
     * set here are the ones those singletons hold when woven code later calls them. The
     * instrumentationSettings argument is not read in this method.
     */
    public static void initHelpers(TIAManager tiaManager, EventsDispatcher eventsDispatcher,
                                   ClassProvider classProvider, FeaturesData featuresData, InstrumentationSettings instrumentationSettings) {
        SoapUIWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        JUnit3WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        JUnit3WeavingHelper.getInstance().setInstrumentedClassProvider(classProvider);
        JUnit4WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        JUnit5WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        CucumberWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        SoapUIWeavingHelper.start(tiaManager);
        CucumberWeavingHelper.start(tiaManager);
        CucumberNameHelper.getInstance().setFeatureEnabled(featuresData.getRemoveCucumberLineNumber());
        AgentContext.initialize(tiaManager, eventsDispatcher, featuresData);

        KarateScenarioWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        KarateFeatureWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        SpockSpecificationWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        ScalatestWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
    }

    /**
     * Returns the live static map rather than a copy. The settings argument only has an effect on
     * a call that finds the map empty; later calls ignore it.
     */
    public static Map<String, MatchMethodVisitorCreator> getVisitorsCreators(InstrumentationSettings instrumentationSettings) {
        initMvCreators(instrumentationSettings);

        return mvCreators;
    }

    private static void initMvCreators(InstrumentationSettings instrumentationSettings) {
        // The emptiness check makes the fill happen once. For example, if the first call runs with
        // sl.runCucumber unset, the JUnit 3/4 entries stay in the map even if the property is set
        // later, until clearMappingForTest empties it.
        if (mvCreators.isEmpty()) {
            // initialize mvCreator map in case it hasn't been initialized yet
            if (isNotCucumberOnly() ) {
                addEntry(JUNIT3_TEST_RESULT_CLASS,        new JUnit3MethodVisitorCreator());
                addEntry(JUNIT4_RUN_NOTIFIER_CLASS,       new JUnit4MethodVisitorCreator());
                addEntry(JUNIT4_BLOCK_CLASS_RUNNER,       new JUnit4RunnerMethodVisitorCreator());
                // The JUnitParams runner is given the same kind of creator as
                // BlockJUnit4ClassRunner, under its own key.
                addEntry(JUNIT4_PARAMS_CLASS_RUNNER,       new JUnit4RunnerMethodVisitorCreator());
            }
            addEntry(INTUIT_KARATE_SCENARIO_RUNTIME,  new KarateScenarioRuntimeMethodVisitorCreator());
            addEntry(INTUIT_KARATE_FEATURE_RUNTIME,  new KarateFeatureRuntimeMethodVisitorCreator());
            addEntry(SPOCK_PLATFORM_SPEC_RUNNER,  new SpockPlatformSpecRunnerMethodVisitorCreator());
            addEntry(SPOCK_SPEC_ELEMENT_INFO,  new SpockSpecElementInfoMethodVisitorCreator());
            addEntry(SPOCK_JUNIT5_NODE_TEST_TASK,  new NodeTestTaskMethodVisitorCreator());
            addEntry(SCALATEST_ENGINE,  new ScalatestEngineMethodVisitorCreator());
            addEntry(SCALATEST_ASYNC_ENGINE,  new ScalatestAsyncEngineMethodVisitorCreator());
            // The trailing '$' is the JVM class name of a Scala companion object, so the key
            // matches the compiled object class rather than the trait.
            addEntry(SCALATEST_SUITE,  new ScalatestSuiteMethodVisitorCreator());

            // The JUnit 5 listener adapter is only mapped when no other framework is flagged to
            // run, which keeps this entry out of runs where another integration is in use.
            if (enableJUnit5Reporting()) {
                addEntry(JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS,    new JUnit5MethodVisitorCreator());
            }

            // These creators are constructed and registerMatchingClasses is called on each;
            // nothing is added to mvCreators here. The Cucumber creator is only used when the
            // Cucumber setting is enabled.
            new TestNGMethodVisitorCreator().registerMatchingClasses();
            new SoapUIMethodVisitorCreator().registerMatchingClasses();
            if (instrumentationSettings.getCucumberEnabled()) {
                new CucumberVisitorCreator().registerMatchingClasses();
            }
        }

    }

    /**
     * The property defaults to false, so when it is absent the JUnit entries are included.
     */
    private static boolean isNotCucumberOnly() {
        return !SystemPropertiesHelper.getBoolProperty("sl.runCucumber", false);
    }

    /**
     * Each property defaults to false, and any single true value turns the result false. For
     * example, sl.runSpock=true, or SpockMonitor reporting Spock as running, disables the JUnit 5
     * entry even when every other flag is unset.
     */
    private static boolean enableJUnit5Reporting() {
        return !SystemPropertiesHelper.getBoolProperty("sl.runKarate", false) &&
                !SystemPropertiesHelper.getBoolProperty("sl.runSpock", false) &&
                !SpockMonitor.INSTANCE.isSpockRunning() &&
                !SystemPropertiesHelper.getBoolProperty("sl.runCucumber", false) &&
                !SystemPropertiesHelper.getBoolProperty("sl.runScalatest", false) &&
                !SystemPropertiesHelper.getBoolProperty("sl.disableJunit5", false);
    }

    /**
     * Public, so code outside this class can add entries to the same shared map. A name that
     * ClassNameConverter reports as internal is converted with binaryToClassName before it is
     * stored, and the stored form is the key used for lookups. A second put with the same key
     * replaces the earlier creator.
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
     * Package-private hook that empties the map, so the next getVisitorsCreators call rebuilds it
     * under the current properties and settings.
     */
    static void clearMappingForTest() {
        mvCreators.clear();
    }

}
