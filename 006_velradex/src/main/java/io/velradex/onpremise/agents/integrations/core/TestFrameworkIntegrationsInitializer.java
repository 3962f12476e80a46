/*
 * Wires the agent's test-framework integrations into the rest of the agent. initHelpers hands the
 * shared events dispatcher, TIA manager and feature flags to each framework's singleton weaving
 * helper and to AgentContext. getVisitorsCreators builds a static map from target class name to
 * the MatchMethodVisitorCreator that instruments that class. Which entries go into the map depends
 * on system properties, on whether Spock is running, and on the Cucumber setting. The map is
 * filled only while it is empty, so settings passed on later calls have no effect until
 * clearMappingForTest empties it.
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
import io.velradex.onpremise.agents.integrations.junit4.JUnit4ParamsRunnerMethodVisitorCreator;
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

/**
 * Encapsulates all testing frameworks related initializations
 *
 */
public class TestFrameworkIntegrationsInitializer {
    private static final Logger LOG = LogFactory.getLogger(TestFrameworkIntegrationsInitializer.class);

    /**
     * Fully qualified dotted names of framework classes, used as keys in mvCreators.
     */
    private static final String JUNIT3_TEST_RESULT_CLASS = "junit.framework.TestResult";
    private static final String JUNIT4_RUN_NOTIFIER_CLASS = "org.junit.runner.notification.RunNotifier";
    private static final String JUNIT4_BLOCK_CLASS_RUNNER = "org.junit.runners.BlockJUnit4ClassRunner";
    private static final String JUNIT4_PARAMS_CLASS_RUNNER = "junitparams.JUnitParamsRunner";
    private static final String INTUIT_KARATE_SCENARIO_RUNTIME = "com.intuit.karate.core.ScenarioRuntime";
    private static final String INTUIT_KARATE_FEATURE_RUNTIME = "com.intuit.karate.core.FeatureRuntime";
    private static final String SPOCK_PLATFORM_SPEC_RUNNER = "org.spockframework.runtime.PlatformSpecRunner";
    private static final String SPOCK_SPEC_ELEMENT_INFO = "org.spockframework.runtime.model.SpecElementInfo";
    private static final String SPOCK_JUNIT5_NODE_TEST_TASK = "org.junit.platform.engine.support.hierarchical.NodeTestTask";
    public static final String JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS = "org.junit.platform.launcher.core.ExecutionListenerAdapter";
    private static final String SCALATEST_ENGINE = "org.scalatest.SuperEngine";
    private static final String SCALATEST_ASYNC_ENGINE = "org.scalatest.AsyncSuperEngine";
    /**
     * The trailing dollar sign is the binary name Scala gives to the class of a companion object,
     * here Suite's.
     */
    private static final String SCALATEST_SUITE = "org.scalatest.Suite$";

    /**
     * Filled lazily by initMvCreators and handed straight to callers, so every caller sees this
     * same mutable instance rather than a copy.
     */
    private static final Map<String, MatchMethodVisitorCreator> mvCreators = new HashMap<>();

    public static void initHelpers(TIAManager tiaManager, EventsDispatcher eventsDispatcher, ClassProvider classProvider,
                                   FeaturesData featuresData, InstrumentationSettings instrumentationSettings) {

        // Every helper gets the same dispatcher instance; the JUnit 3 helper is the only one that
        // also receives the class provider.
        SoapUIWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);

        JUnit3WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        JUnit3WeavingHelper.getInstance().setInstrumentedClassProvider(classProvider);

        JUnit4WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);

        JUnit5WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);

        CucumberWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);

        // SoapUI and Cucumber are started with the TIA manager only after their dispatchers have
        // been set above.
        SoapUIWeavingHelper.start(tiaManager);
        CucumberWeavingHelper.start(tiaManager);

        // Whether Cucumber names drop their line numbers follows the removeCucumberLineNumber flag
        // in featuresData.
        CucumberNameHelper.getInstance().setFeatureEnabled(featuresData.getRemoveCucumberLineNumber());

        // AgentContext receives the same TIA manager, dispatcher and feature data that the helpers
        // were given.
        AgentContext.initialize(tiaManager, eventsDispatcher, featuresData);

        KarateScenarioWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);

        KarateFeatureWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);

        SpockSpecificationWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);

        ScalatestWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
    }

    /**
     * Returns the live static map, populating it first if it is empty; instrumentationSettings is
     * read only on a call that finds the map empty.
     */
    public static Map<String, MatchMethodVisitorCreator> getVisitorsCreators(InstrumentationSettings instrumentationSettings) {
        initMvCreators(instrumentationSettings);

        return mvCreators;
    }

    private static void initMvCreators(InstrumentationSettings instrumentationSettings) {
        // Acts as a one-time guard. After the first pass the map cannot be empty again, because
        // the Karate, Spock and Scalatest entries are always added. Only clearMappingForTest
        // reopens it.
        if (mvCreators.isEmpty()) {
            // With sl.runCucumber=true, all four JUnit 3 and JUnit 4 entries are skipped; by
            // default they are added.
            if (isNotCucumberOnly()) {
                addEntry(JUNIT3_TEST_RESULT_CLASS, new JUnit3MethodVisitorCreator());
                addEntry(JUNIT4_RUN_NOTIFIER_CLASS, new JUnit4MethodVisitorCreator());
                addEntry(JUNIT4_BLOCK_CLASS_RUNNER, new JUnit4RunnerMethodVisitorCreator());
                addEntry(JUNIT4_PARAMS_CLASS_RUNNER, new JUnit4ParamsRunnerMethodVisitorCreator());
            }

            // The Karate, Spock and Scalatest entries below are added regardless of any property.
            addEntry(INTUIT_KARATE_SCENARIO_RUNTIME, new KarateScenarioRuntimeMethodVisitorCreator());

            addEntry(INTUIT_KARATE_FEATURE_RUNTIME, new KarateFeatureRuntimeMethodVisitorCreator());

            addEntry(SPOCK_PLATFORM_SPEC_RUNNER, new SpockPlatformSpecRunnerMethodVisitorCreator());

            addEntry(SPOCK_SPEC_ELEMENT_INFO, new SpockSpecElementInfoMethodVisitorCreator());

            // NodeTestTask is a JUnit Platform engine class, but it is registered under the Spock
            // integration.
            addEntry(SPOCK_JUNIT5_NODE_TEST_TASK, new NodeTestTaskMethodVisitorCreator());

            addEntry(SCALATEST_ENGINE, new ScalatestEngineMethodVisitorCreator());

            addEntry(SCALATEST_ASYNC_ENGINE, new ScalatestAsyncEngineMethodVisitorCreator());

            addEntry(SCALATEST_SUITE, new ScalatestSuiteMethodVisitorCreator());

            // The JUnit 5 listener entry needs every check in enableJUnit5Reporting to pass, and
            // those checks are evaluated only once, at population time.
            if (enableJUnit5Reporting()) {
                addEntry(JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS, new JUnit5MethodVisitorCreator());
            }

            // TestNG and SoapUI creators are not put into this map. Instead, their
            // registerMatchingClasses is invoked each time the map is populated.
            new TestNGMethodVisitorCreator().registerMatchingClasses();

            new SoapUIMethodVisitorCreator().registerMatchingClasses();

            // Cucumber registration depends only on the instrumentation settings, not on
            // sl.runCucumber.
            if (instrumentationSettings.getCucumberEnabled()) {
                new CucumberVisitorCreator().registerMatchingClasses();
            }
        }
    }

    /**
     * sl.runCucumber defaults to false, so this returns true unless the property is set to true.
     */
    private static boolean isNotCucumberOnly() {
        return !SystemPropertiesHelper.getBoolProperty("sl.runCucumber", false);
    }

    /**
     * Any one condition disables JUnit 5 reporting. For example, if sl.runSpock is unset but
     * SpockMonitor reports Spock running, the result is false, and the same holds for
     * sl.disableJunit5=true.
     */
    private static boolean enableJUnit5Reporting() {
        return !SystemPropertiesHelper.getBoolProperty("sl.runKarate", false)
                && !SystemPropertiesHelper.getBoolProperty("sl.runSpock", false)
                && !SpockMonitor.INSTANCE.isSpockRunning()
                && !SystemPropertiesHelper.getBoolProperty("sl.runCucumber", false)
                && !SystemPropertiesHelper.getBoolProperty("sl.runScalatest", false)
                && !SystemPropertiesHelper.getBoolProperty("sl.disableJunit5", false);
    }

    /**
     * This method is used for map initialization and its testability
     * @param className binary or regular class name to be used as the map key
     * @param mvCreator the MatchMethodVisitorCreator implementation
     */
    public static void addEntry(String className, MatchMethodVisitorCreator mvCreator) {
        // If ClassNameConverter reports an internal name, the key is replaced with
        // binaryToClassName's result. Otherwise the name is stored exactly as given.
        String srcClassName = className;
        if (ClassNameConverter.isInternalClassName(className)) {
            srcClassName = ClassNameConverter.binaryToClassName(className);
            LOG.debug("Internal class name was normalized: '{}'", srcClassName);
        }

        // HashMap.put replaces any creator already stored under the same key, so the last addEntry
        // for a class wins.
        mvCreators.put(srcClassName, mvCreator);
    }

    /**
     * Empties the shared map so that the next getVisitorsCreators call rebuilds it, reading system
     * properties, Spock state and settings again.
     */
    static void clearMappingForTest() {
        mvCreators.clear();
    }
}
