/*
 * Connects shared agent services to each test framework's weaving helper and builds the table that
 * maps framework class names to method-visitor creators. initHelpers gives every helper the events
 * dispatcher and gives the JUnit 3 helper the class provider. It then starts the SoapUI and
 * Cucumber helpers with the TIA manager, sets the Cucumber line-number option and initializes
 * AgentContext last. getVisitorsCreators fills one static map on its first call and hands back
 * that same map on every call. addEntry stores each key in source (dotted) form, which is the form
 * TestingFrameworksClassVisitor uses for lookups.
 */
package io.velradex.onpremise.agents.integrations.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.cucumber.CucumberVisitorCreator;
import io.velradex.onpremise.agents.integrations.cucumber.CucumberWeavingHelper;
import io.velradex.onpremise.agents.integrations.infra.AgentContext;
import io.velradex.onpremise.agents.integrations.infra.ClassProvider;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit3.JUnit3MethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit3.JUnit3WeavingHelper;
import io.velradex.onpremise.agents.integrations.junit4.JUnit4MethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit4.JUnit4WeavingHelper;
import io.velradex.onpremise.agents.integrations.junit5.JUnit5MethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit5.JUnit5WeavingHelper;
import io.velradex.onpremise.agents.integrations.soapui.SoapUIMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.soapui.SoapUIWeavingHelper;
import io.velradex.onpremise.agents.integrations.testng.TestNGMethodVisitorCreator;
import io.velradex.onpremise.agents.testevents.EventsDispatcher;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.tia.core.CucumberNameHelper;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.util.HashMap;
import java.util.Map;

public class TestFrameworkIntegrationsInitializer {

    private static final Logger LOG = LogFactory.getLogger(TestFrameworkIntegrationsInitializer.class);
    
    private static final String JUNIT3_TEST_RESULT_CLASS = "junit.framework.TestResult";
    private static final String JUNIT4_RUN_NOTIFIER_CLASS = "io.velradex.dependencies.org.junit.runner.notification.RunNotifier";
    private static final String JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS = "io.velradex.dependencies.org.junit.platform.launcher.core.ExecutionListenerAdapter";
    
    /**
     * Shared static table keyed by dotted class name; getVisitorsCreators returns this instance
     * itself, so whatever a caller or a later addEntry puts here is seen by every other holder.
     */
    private static Map<String, MatchMethodVisitorCreator> mvCreators = new HashMap<>();

    public static void initHelpers(TIAManager tiaManager, EventsDispatcher eventsDispatcher, ClassProvider classProvider, FeaturesData featuresData) {
        // Each helper is a singleton, so setting the dispatcher here affects every later woven
        // call into that helper.
        SoapUIWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        JUnit3WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        JUnit3WeavingHelper.getInstance().setInstrumentedClassProvider(classProvider);
        JUnit4WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        JUnit5WeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        CucumberWeavingHelper.getInstance().setEventsDispatcher(eventsDispatcher);
        
        // The helpers are configured with the dispatcher before they are started with the TIA
        // manager.
        SoapUIWeavingHelper.start(tiaManager);
        CucumberWeavingHelper.start(tiaManager);

        // The featuresData flag from getRemoveCucumberLineNumber turns the CucumberNameHelper
        // feature on or off.
        CucumberNameHelper.getInstance().setFeatureEnabled(featuresData.getRemoveCucumberLineNumber());

        AgentContext.initialize(tiaManager, eventsDispatcher, featuresData);
    }

    public static Map<String, MatchMethodVisitorCreator> getVisitorsCreators() {
        // The emptiness guard in initMvCreators makes repeated calls return the already-filled map
        // without registering again.
        initMvCreators();
        return mvCreators;
    }

    /**
     * Registers the Method Visitor Creators for each supported testing framework, once,
     * keyed by the name of the class whose methods they instrument.
     */
    private static void initMvCreators() {
        
        // The built-in creators are registered only while the map is empty, so any entry already
        // added through the public addEntry causes this block to be skipped.
        if (mvCreators.isEmpty()) {
            
            addEntry(JUNIT3_TEST_RESULT_CLASS, new JUnit3MethodVisitorCreator());

            addEntry(JUNIT4_RUN_NOTIFIER_CLASS, new JUnit4MethodVisitorCreator());

            addEntry(JUNIT5_EXECUTION_LISTENER_ADAPTER_CLASS, new JUnit5MethodVisitorCreator());

            // TestNG, SoapUI and Cucumber creators register their matching classes themselves
            // rather than through a direct entry here.
            new TestNGMethodVisitorCreator().registerMatchingClasses();
            
            new SoapUIMethodVisitorCreator().registerMatchingClasses();
            
            new CucumberVisitorCreator().registerMatchingClasses();
            
        }
        
    }
    
    /**
     * Uses HashMap.put, so registering the same class name again replaces the earlier creator.
     */
    public static void addEntry(String className, MatchMethodVisitorCreator mvCreator) {
        String srcClassName = className;
        // A name recognized as an internal name is converted to the source form before it is
        // stored, so it matches the dotted names used for lookups.
        if (ClassNameConverter.isInternalClassName(className)) {
            srcClassName = ClassNameConverter.binaryToClassName(className);
            LOG.debug("Internal class name was normalized: '{}'", srcClassName);
        }
        mvCreators.put(srcClassName, mvCreator);
    }
    
}
