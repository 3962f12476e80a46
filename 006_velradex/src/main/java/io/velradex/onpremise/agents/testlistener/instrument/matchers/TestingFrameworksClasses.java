/*
 * Keeps a map from dotted class name to the matcher that weaves that class. The constructor first
 * adds the optional tool matchers according to their feature flags, then merges in the test
 * framework integrations. updateFrameworkClasses can be called again later to merge integrations
 * registered since then, and get looks a class up. The map is a ConcurrentHashMap, so lookups can
 * run at the same time as a later merge.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.onpremise.agents.integrations.core.TestFrameworkIntegrationsInitializer;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.testlistener.config.InstrumentationSettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The test runner and test tool classes to weave, by dotted class name: the test framework
 * integrations, plus JMeter, Selenium's RemoteWebDriver and Surefire's ForkedBooter when their
 * feature flags are on.
 */
public class TestingFrameworksClasses {

    static final String SELENIUM_REMOTE_WEB_DRIVER = "org.openqa.selenium.remote.RemoteWebDriver";
    static final String SUREFIRE_FORKED_BOOTER = "org.apache.maven.surefire.booter.ForkedBooter";

    private final InstrumentationSettings instrumentationSettings;
    private final Map<String, MatchMethodVisitorCreator> classMvCreatorsMap = new ConcurrentHashMap<>();

    public TestingFrameworksClasses(FeaturesData features, InstrumentationSettings instrumentationSettings) {
        this.instrumentationSettings = instrumentationSettings;

        // Boolean.TRUE.equals treats a null flag as off. A single JMeter matcher instance serves
        // all three JMeter class names.
        if (Boolean.TRUE.equals(features.getAddJMeterListener())) {
            JMeterMatcher jMeterMatcher = new JMeterMatcher();
            classMvCreatorsMap.put(JMeterMatcher.InstrumentKeys.JMETER_THREAD_CLASS, jMeterMatcher);
            classMvCreatorsMap.put(JMeterMatcher.InstrumentKeys.JMETER_STANDARD_JMETER_ENGINE_CLASS, jMeterMatcher);
            classMvCreatorsMap.put(JMeterMatcher.InstrumentKeys.JMETER_TEST_PLAN_CLASS, jMeterMatcher);
        }
        if (Boolean.TRUE.equals(features.getEnableSeleniumColoring())) {
            classMvCreatorsMap.put(SELENIUM_REMOTE_WEB_DRIVER, new SeleniumMatcher());
        }
        if (Boolean.TRUE.equals(features.getShutdownOnSurefireExit())) {
            classMvCreatorsMap.put(SUREFIRE_FORKED_BOOTER, new SurefireMatcher());
        }
        // Integrations are merged after the tool matchers, so an integration keyed by the same
        // class name replaces the tool matcher for that class.
        updateFrameworkClasses();
    }

    /**
     * Takes in the test framework integrations registered since the last call.
     */
    public void updateFrameworkClasses() {
        // putAll overwrites entries that have the same key and never removes existing ones.
        classMvCreatorsMap.putAll(TestFrameworkIntegrationsInitializer.getVisitorsCreators(instrumentationSettings));
    }

    public MatchMethodVisitorCreator get(String className) {
        // A null name returns null directly, because ConcurrentHashMap.get throws on a null key.
        return className != null ? classMvCreatorsMap.get(className) : null;
    }

    public Map<String, MatchMethodVisitorCreator> getClassMvCreatorsMap() {
        return classMvCreatorsMap;
    }
}
