/*
 * Reports Cucumber v1 runs at feature level: one test per feature file rather than one per
 * scenario. addFeature registers a FeatureCounter per feature URI in picklesMap, and the scenario
 * and feature callbacks share that map. The first scenario start of a feature reports the test
 * start, and every scenario end or exclusion adds a result. handleFeatureEnd then sends the
 * aggregated result and duration. Scenarios of a URI that addFeature never registered are not
 * reported.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

import lombok.Setter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.integrations.cucumber.TestIdBuilders.TestIdBuilder;
import io.velradex.onpremise.agents.integrations.cucumber.TestIdBuilders.TestIdBuilderFeatureV1;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.FeatureWrappers.CucumberV1FeatureWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioResultWrappers.RuntimeWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioWrappers.CucumberScenarioWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioWrappers.ScenarioWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestResult;

import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class WeavingHandlerFeatureV1 extends VersionWeavingHandler implements WeavingHandlerV1 {
    private static final Logger LOG = LogFactory.getLogger(WeavingHandlerFeatureV1.class);
    @Setter
    private TestIdBuilderFeatureV1 testIdBuilder;

    /**
     * Maps feature URI to its counter; entries are never removed, so a counter lives for the whole
     * run.
     */
    private final Map<String, FeatureCounter> picklesMap = new ConcurrentHashMap<>();

    public WeavingHandlerFeatureV1(CucumberWeavingHelper weavingHelper, TestIdBuilderFeatureV1 testIdBuilder) {
        super(weavingHelper);
        this.testIdBuilder = testIdBuilder;
    }


    @Override
    public void addFeature(CucumberV1FeatureWrapper wrapper) {
        Optional<String> featureName = Optional.of(wrapper.getFeatureName());
        String featureUri = wrapper.getFeatureUri();
        // putIfAbsent keeps the first counter when a URI is added again, so results already
        // collected are kept. Optional.of throws on a null feature name.
        picklesMap.putIfAbsent(featureUri, new FeatureCounter(featureUri, featureName));
    }

    @Override
    public void addScenarioOrOutline(ScenarioWrapper wrapper) {

    }

    @Override
    public boolean handleScenarioStart(CucumberScenarioWrapper wrapper) {

        return executeWeaving_boolean(
                new WeavingProcedure_boolean() {
                    @Override
                    public boolean run() {
                        String testId = testIdBuilder.createTestId(wrapper);

                        // An excluded scenario returns true here and has already been counted as
                        // SKIPPED inside the check.
                        if (isScenarioExcluded(wrapper, testId)) {
                            return true;
                        }

                        String featureUri = wrapper.getFeatureUri();
                        FeatureCounter featureCounter = picklesMap.get(featureUri);

                        if (featureCounter != null) {
                            // startIfIsTestNotStarted is synchronized and succeeds once per
                            // counter, so the feature start is sent only for the first scenario.
                            if (featureCounter.startIfIsTestNotStarted()) {
                                getWeavingHelper().handleTestStart(testId, ExternalTestId.NONE, TestFramework.Cucumber, TestType.UNSET.typeForApi());
                            }
                        }

                        return false;
                    }

                    private boolean isScenarioExcluded(CucumberScenarioWrapper wrapper, String testId) {
                        // Exclusion is checked with the file name and this builder's scenario id,
                        // which for this builder is the feature name.
                        String featureName = testIdBuilder.extractFeatureName(wrapper.getFeatureUri());
                        String scenarioId = testIdBuilder.createScenarioId(wrapper);

                        if (getWeavingHelper().getTiaManager().isTestExcluded(featureName, scenarioId)) {
                            String featureUri = wrapper.getFeatureUri();
                            FeatureCounter featureCounter = picklesMap.get(featureUri);
                            // The feature test is still started so that the skipped scenario counts towards its result
                            if (featureCounter != null) {
                                if (featureCounter.startIfIsTestNotStarted()) {
                                    getWeavingHelper().handleTestStart(testId, ExternalTestId.NONE, TestFramework.Cucumber, TestType.UNSET.typeForApi());
                                }
                                // The SKIPPED result joins the aggregate: a feature whose
                                // scenarios are all excluded ends as SKIPPED, while any FAILED
                                // scenario still makes it FAILED.
                                featureCounter.addTestResult(TestResult.SKIPPED);
                            }
                            LOG.info("Test '{}' was skipped according to TIA recommendations", testId);
                            return true;
                        }
                        LOG.info("Feature '{}', scenario '{}' not found in excluded tests", featureName, scenarioId);
                        return false;
                    }

                    @Override
                    public String getDescription() {
                        return "handle start scenario";
                    }
                },
                false);
    }

    /**
     * Handles scenario end by adding the scenario's test result to its feature
     *
     * @param scenarioWrapper - scenario wrapper containing information
     * @param runtimeWrapper  - scenario wrapper result containing the test result
     */
    @Override
    public void handleScenarioEnd(CucumberScenarioWrapper scenarioWrapper,
                                  RuntimeWrapper runtimeWrapper) {

        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                String featureUri = scenarioWrapper.getFeatureUri();
                FeatureCounter featureCounter = picklesMap.get(featureUri);
                LOG.info("handleScenarioEnd {}", featureUri);
                if (featureCounter != null) {
                    // Results are only collected here; nothing is sent until handleFeatureEnd.
                    featureCounter.addTestResult(runtimeWrapper.getTestResult());
                }
            }

            @Override
            public String getDescription() {
                return "handle end scenario";
            }
        });
    }

    /**
     * Handles feature end by sending a test result, if the feature test was started.
     *
     * @param featureUri  - feature uri
     * @param featureName - feature name
     */
    @Override
    public void handleFeatureEnd(String featureUri, String featureName) {
        LOG.info("handleFeatureEnd {} - {}", featureUri, featureName);
        FeatureCounter featureCounter = picklesMap.get(featureUri);
        // If no scenario start or exclusion ever reached this counter, nothing is sent for the
        // feature.
        if (featureCounter != null && featureCounter.isStarted()) {
            String testId = testIdBuilder.createTestId(featureUri, featureName);
            // setEndTime throws if the end time is already set, so a second handleFeatureEnd for
            // the same URI fails rather than resending. getDuration needs the start time set when
            // the counter started.
            featureCounter.setEndTime(Instant.now());
            // calculateTestResult gives FAILED if any scenario failed, else PASSED if any passed,
            // else SKIPPED.
            getWeavingHelper().handleTestEnd(testId, featureCounter.calculateTestResult(), featureCounter.getDuration());
        }
    }


    @Override
    public TestIdBuilder getTestIdBuilder() {
        return null;
    }
}
