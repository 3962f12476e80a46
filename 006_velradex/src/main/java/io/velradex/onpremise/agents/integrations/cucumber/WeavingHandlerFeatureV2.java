package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.PickleEventWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.TestCaseEventsWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.FeatureNameResolver;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.FeatureWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PickleWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PluginEventsWrappers;
import io.velradex.onpremise.agents.integrations.infra.FilterPickle;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestResult;
import lombok.Getter;
import lombok.Setter;

import java.net.URI;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handler that reports each feature file as one test. Scenarios of a feature share a
 * FeatureCounter keyed by the resolved feature URI, and only the first start and the counted last
 * end are forwarded to the weaving helper.
 */
public class WeavingHandlerFeatureV2 extends VersionWeavingHandler implements WeavingHandlerV2 {

    private static final Logger LOG = LogFactory.getLogger(WeavingHandlerFeatureV2.class);

    @Getter
    @Setter
    private TestIdBuilders.TestIdBuilderFeatureV2 testIdBuilderFeatureV2;
    /**
     * Keyed by the URI string from FeatureNameResolver.resolveUriName, so every lookup must
     * resolve the URI the same way or it misses its counter. A concurrent map because scenario
     * events may arrive from several threads.
     */
    private final Map<String, FeatureCounter> picklesMap = new ConcurrentHashMap<>();
    /**
     * URIs of features whose test end or skip was already sent.
     */
    private final Set<String> endedFeatures = ConcurrentHashMap.newKeySet();

    public WeavingHandlerFeatureV2(CucumberWeavingHelper weavingHelper, TestIdBuilders.TestIdBuilderFeatureV2 testIdBuilder) {
        super(weavingHelper);
        this.testIdBuilderFeatureV2 = testIdBuilder;
    }

    @Override
    public void handleScenarioStart(final TestCaseEventsWrappers.TestCaseStartedWrapper wrapper) {
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                PickleEventWrappers.PickleEventWrapper pickleEventWrapper = new PickleEventWrappers.PickleEventWrapper(wrapper.getPickleEvent());
                String featureUri = pickleEventWrapper.getFeatureUri();
                LOG.info("handleScenarioStart {} - {}", featureUri, pickleEventWrapper.getScenarioName());
                // A feature never registered through initFeatureData or addFeatureData has no
                // counter, and its scenarios are not reported at all.
                FeatureCounter featureCounter = picklesMap.get(featureUri);
                // startIfIsTestNotStarted gates the start, so only the first scenario of a feature
                // sends a test start. Later scenarios of the same feature send nothing here.
                if (featureCounter != null && featureCounter.startIfIsTestNotStarted()) {
                    String testId = testIdBuilderFeatureV2.createTestId(pickleEventWrapper, picklesMap);
                    getWeavingHelper().handleTestStart(testId, null, TestFramework.Cucumber, TestType.UNSET.typeForApi());
                }
            }

            @Override
            public String getDescription() {
                return "handle start scenario";
            }
        });
    }

    @Override
    public void handleScenarioEnd(final TestCaseEventsWrappers.TestCaseFinishedWrapper wrapper) {
        LOG.info("handleScenarioEnd");
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                PickleEventWrappers.PickleEventWrapper pickleEventWrapper = new PickleEventWrappers.PickleEventWrapper(wrapper.getPickleEvent());
                String featureUri = pickleEventWrapper.getFeatureUri();
                LOG.info("handleScenarioEnd {} - {} {}", featureUri, pickleEventWrapper.getScenarioName(), wrapper.getTestResult());
                FeatureCounter featureCounter = picklesMap.get(featureUri);
                // The test end is sent only when incrementAndCheckIfMax reports that this finished
                // scenario reached the expected count. Earlier scenarios only add their result to
                // the counter.
                if (featureCounter != null && featureCounter.incrementAndCheckIfMax(wrapper.getTestResult())) {
                    String testId = testIdBuilderFeatureV2.createTestId(pickleEventWrapper, picklesMap);
                    endedFeatures.add(featureUri);
                    // The end time is set before calculateTestResult and getDuration, which are
                    // read on the next line.
                    featureCounter.setEndTime(Instant.now());
                    getWeavingHelper().handleTestEnd(testId, featureCounter.calculateTestResult(), featureCounter.getDuration());
                }
            }

            @Override
            public String getDescription() {
                return "handle end scenario";
            }
        });
    }

    @Override
    public void handleScenarioStart(final PluginEventsWrappers.PluginTestCaseStartedEventWrapper wrapper) {
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                PluginEventsWrappers.PluginTestCaseWrapper pluginTestCaseWrapper = new PluginEventsWrappers.PluginTestCaseWrapper(wrapper.getTestCase());
                String featureUri = pluginTestCaseWrapper.getFeatureUri();
                LOG.info("handleScenarioStart 2 {}", featureUri);
                FeatureCounter featureCounter = picklesMap.get(featureUri);
                if (featureCounter != null && featureCounter.startIfIsTestNotStarted()) {
                    // Builds a fresh wrapper from the same test case rather than reusing
                    // pluginTestCaseWrapper. The id is derived from the same test case either way.
                    String testId = testIdBuilderFeatureV2.createTestId(new PluginEventsWrappers.PluginTestCaseWrapper(wrapper.getTestCase()), picklesMap);
                    getWeavingHelper().handleTestStart(testId, null, TestFramework.Cucumber, TestType.UNSET.typeForApi());
                }
            }

            @Override
            public String getDescription() {
                return "handle start scenario";
            }
        });
    }

    @Override
    public void handleScenarioEnd(final PluginEventsWrappers.PluginTestCaseFinishedEventWrapper wrapper) {
        // Unlike the pickle-based overload, the feature URI is read straight from the event
        // wrapper.
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                String featureUri = wrapper.getFeatureUri();
                FeatureCounter featureCounter = picklesMap.get(featureUri);
                LOG.info("handleScenarioEnd 2  {}", featureUri);
                if (featureCounter != null && featureCounter.incrementAndCheckIfMax(wrapper.getTestResult())) {
                    String testId = testIdBuilderFeatureV2.createTestId(new PluginEventsWrappers.PluginTestCaseWrapper(wrapper.getTestCase()), picklesMap);
                    endedFeatures.add(featureUri);
                    featureCounter.setEndTime(Instant.now());
                    getWeavingHelper().handleTestEnd(testId, featureCounter.calculateTestResult(), featureCounter.getDuration());
                }
            }

            @Override
            public String getDescription() {
                return "handle end scenario";
            }
        });
    }

    /**
     * Returns true when the scenario should run and false when TIA excludes it. If the procedure
     * itself fails, the fallback passed below is true, so a failure lets the scenario run.
     */
    @Override
    public <T extends FilterPickle> boolean handleSkipScenario(final T wrapper) {
        return executeWeaving_boolean(new WeavingProcedure_boolean() {
            @Override
            public boolean run() {
                String featureName = testIdBuilderFeatureV2.createFeatureName(wrapper, picklesMap);
                String featureFileName = testIdBuilderFeatureV2.extractFeatureName(wrapper.getFeatureUri());

                // Scenarios that are not excluded raise the feature's count of scenarios to
                // execute. incrementAndCheckIfMax uses this count to detect the last end.
                if (!getWeavingHelper().getTiaManager().isTestExcluded(featureFileName, featureName)) {
                    LOG.info("Feature '{}', scenario '{}' not found in excluded tests", wrapper.getFeatureUri(), featureName);
                    String featureUri = wrapper.getFeatureUri();
                    FeatureCounter featureCounter = picklesMap.get(featureUri);
                    if (featureCounter != null) {
                        featureCounter.incrementScenarioToExecute();
                    }
                    return true;
                }

                String testId = testIdBuilderFeatureV2.createTestId(wrapper, picklesMap);
                // In a JUnit 5 discovery pass nothing executes, so no skip is reported and the
                // counter is left untouched.
                if (getWeavingHelper().isJUnit5DiscoverRunWithoutExecutingTests()) {
                    LOG.debug("Detected JUnit5 discover run without executing tests, do not report test '{}'", testId);
                    return false;
                }

                String featureUri = wrapper.getFeatureUri();
                FeatureCounter featureCounter = picklesMap.get(featureUri);
                // The whole feature is reported as skipped only if none of its scenarios has
                // started yet. When other scenarios already started the feature test, the SKIPPED
                // result is not recorded here.
                if (featureCounter != null && featureCounter.startIfIsTestNotStarted()) {
                    featureCounter.addTestResult(TestResult.SKIPPED);
                    featureCounter.setEndTime(Instant.now());
                    endedFeatures.add(featureUri);
                    getWeavingHelper().handleTestSkip(testId, null, TestFramework.Cucumber, TestType.UNSET.typeForApi());
                    LOG.info("Test '{}' skip test events sent", testId);
                }
                LOG.info("Test '{}' was skipped according to TIA recommendations", testId);
                return false;
            }

            @Override
            public String getDescription() {
                return "apply TIA to scenario";
            }
        }, true);
    }

    @Override
    public boolean handleShouldBeSkipped(final PickleWrappers.GherkinMessagesPickleWrapper pickleEventWrapper) {
        return executeWeaving_boolean(new WeavingProcedure_boolean() {
            @Override
            public boolean run() {
                String featureName = testIdBuilderFeatureV2.createFeatureName(pickleEventWrapper, picklesMap);
                String featureFileName = testIdBuilderFeatureV2.extractFeatureName(pickleEventWrapper.getFeatureUri());
                boolean isTestExcluded = getWeavingHelper().getTiaManager().isTestExcluded(featureFileName, featureName);
                // The test id is built before the exclusion check so both branches can log it.
                String testId = testIdBuilderFeatureV2.createTestId(pickleEventWrapper, picklesMap);

                if (isTestExcluded) {
                    LOG.debug("handleShouldBeSkipped test {} is excluded by TIA", testId);
                    String featureUri = pickleEventWrapper.getFeatureUri();
                    FeatureCounter featureCounter = picklesMap.get(featureUri);
                    if (featureCounter != null && featureCounter.startIfIsTestNotStarted()) {
                        featureCounter.addTestResult(TestResult.SKIPPED);
                        featureCounter.setEndTime(Instant.now());
                        endedFeatures.add(featureUri);
                        getWeavingHelper().handleTestSkip(testId, ExternalTestId.NONE, TestFramework.Cucumber, TestType.UNSET.typeForApi());
                        LOG.info("WeavingHandlerFeatureV2.handleShouldBeSkipped Test '{}' skip test events sent", testId);
                    }
                    LOG.info("WeavingHandlerFeatureV2.handleShouldBeSkipped Test '{}' was skipped according to TIA recommendations", testId);
                    return true;
                }

                LOG.debug("handleShouldBeSkipped test {} is not excluded by TIA", testId);
                return false;
            }

            @Override
            public String getDescription() {
                return "handle shouldBeSkipped";
            }
        }, false);
    }

    @Override
    public void initFeatureData(URI uri, Optional<String> featureName) {
        String featureUri = FeatureNameResolver.resolveUriName(uri);
        LOG.info("'initFeatureData' {} - {}", featureUri, featureName);
        // putIfAbsent keeps an existing counter, so calling this again for the same feature does
        // not reset counts already collected.
        picklesMap.putIfAbsent(featureUri, new FeatureCounter(featureUri, featureName));
    }

    @Override
    public void initFeatureDataV23(Object feature) {
        LOG.info("'initFeatureDataV23'");
        FeatureWrappers.GherkinMessagesFeatureWrapper wrapper = new FeatureWrappers.GherkinMessagesFeatureWrapper(feature);
        String featureUri = FeatureNameResolver.resolveUriName(wrapper.getURI());
        // The extra true argument is the only difference from initFeatureData. It marks counters
        // created from a feature object.
        picklesMap.putIfAbsent(featureUri, new FeatureCounter(featureUri, wrapper.getFeatureName(), true));
    }

    @Override
    public void addFeatureData(List pickleRunners, String featureName) {
        if (pickleRunners == null || pickleRunners.isEmpty()) {
            return;
        }

        // Every runner in the list is taken to belong to the same feature, because only the first
        // runner's pickle URI is read. For example, 4 runners give a scenario total of 4 for that
        // first URI.
        int scenariosCount = pickleRunners.size();
        Object pickleRunner = pickleRunners.iterator().next();
        // The pickle and its uri field are read reflectively. If the field is absent, nothing is
        // recorded.
        Object pickle = ReflectionUtils.getFieldSafe(pickleRunner, "pickle");
        Object pickleUri = ReflectionUtils.getFieldSafe(pickle, "uri");
        if (pickleUri != null) {
            String featureUri = FeatureNameResolver.resolveUriName((URI) pickleUri);
            // computeIfAbsent creates the counter when it is missing. The total is then
            // overwritten on every call, including for an existing counter.
            picklesMap.computeIfAbsent(featureUri, e -> (new FeatureCounter(featureUri, Optional.of(featureName)))).setAllScenarioTestsCount(scenariosCount);
        }
    }

    @Override
    public void addFeatureData(URI uri, Optional<String> featureName, int scenariosCount) {
        if (uri != null) {
            String featureUri = FeatureNameResolver.resolveUriName(uri);
            picklesMap.computeIfAbsent(featureUri, e -> ((new FeatureCounter(featureUri, featureName)))).setAllScenarioTestsCount(scenariosCount);
        }
    }

    @Override
    public <T extends TestIdBuilders.TestIdBuilder> void setTestIdBuilder(T testIdBuilder) {
        this.testIdBuilderFeatureV2 = (TestIdBuilders.TestIdBuilderFeatureV2)testIdBuilder;
    }

    @Override
    public void addFeaturesData(Object testNgRunner) {
        FeatureWrappers.TestNGRunnerWrapper testNGRunnerWrapper = new FeatureWrappers.TestNGRunnerWrapper(testNgRunner);
        List features = testNGRunnerWrapper.getFeatures();
        if (features == null || features.isEmpty()) {
            return;
        }

        for (Object feature : features) {
            FeatureWrappers.GherkinMessagesFeatureWrapper wrapper = new FeatureWrappers.GherkinMessagesFeatureWrapper(feature);
            // getChildrenSize is used as the number of scenarios for the feature.
            addFeatureData(wrapper.getURI(), wrapper.getFeatureName(), wrapper.getChildrenSize());
        }
    }

    @Override
    public void initFeaturesData(Object testNgRunner) {
        FeatureWrappers.TestNGRunnerWrapper testNGRunnerWrapper = new FeatureWrappers.TestNGRunnerWrapper(testNgRunner);
        List features = testNGRunnerWrapper.getFeatures();
        if (features == null || features.isEmpty()) {
            return;
        }

        for (Object feature : features) {
            FeatureWrappers.GherkinMessagesFeatureWrapper wrapper = new FeatureWrappers.GherkinMessagesFeatureWrapper(feature);
            initFeatureData(wrapper.getURI(), wrapper.getFeatureName());
        }
    }

    @Override
    public void handleFeatureEnd(Object feature) {
        LOG.info("handleFeatureEnd");

        FeatureWrappers.GherkinMessagesFeatureWrapper wrapper = new FeatureWrappers.GherkinMessagesFeatureWrapper(feature);
        String featureUri = FeatureNameResolver.resolveUriName(wrapper.getURI());
        FeatureCounter featureCounter = picklesMap.get(featureUri);
        // Closes a feature whose test started but was never ended through the last-scenario path.
        // A counter that never started is skipped here, so no end is sent without a start.
        if (featureCounter != null && featureCounter.isStarted() && endedFeatures.add(featureUri)) {
            // Note that the id is built from a PluginTestCaseWrapper that wraps the feature object
            // rather than a test case.
            String testId = testIdBuilderFeatureV2.createTestId(new PluginEventsWrappers.PluginTestCaseWrapper(wrapper), picklesMap);
            featureCounter.setEndTime(Instant.now());
            getWeavingHelper().handleTestEnd(testId, featureCounter.calculateTestResult(), featureCounter.getDuration());
        }
    }

    @Override
    public TestIdBuilders.TestIdBuilder getTestIdBuilder() {
        // Always returns null. Callers must use getTestIdBuilderFeatureV2 to get the builder.
        return null;
    }
}
