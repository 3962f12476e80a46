package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.FeatureWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioResultWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioWrappers;
import io.velradex.onpremise.agents.testevents.TestFramework;
import lombok.Getter;
import lombok.Setter;

/**
 * Cucumber v1 handler that reports each scenario as its own test. Start and end are forwarded
 * directly, without counting across a feature.
 */
public class WeavingHandlerScenarioV1 extends VersionWeavingHandler implements WeavingHandlerV1 {
    private static final Logger LOG = LogFactory.getLogger(WeavingHandlerScenarioV1.class);

    @Getter
    @Setter
    private TestIdBuilders.TestIdBuilderV1 testIdBuilder;

    /**
     * Feature and scenario data are stored in the id builder, and createTestId later reads them.
     */
    @Override
    public void addFeature(FeatureWrappers.CucumberV1FeatureWrapper wrapper) {
        testIdBuilder.addFeature(wrapper.getFeatureUri(), wrapper.getFeatureName());
    }

    @Override
    public void addScenarioOrOutline(ScenarioWrappers.ScenarioWrapper wrapper) {
        testIdBuilder.addScenario(wrapper.getScenarioName(), wrapper.getScenarioLine());
    }

    public WeavingHandlerScenarioV1(CucumberWeavingHelper weavingHelper, TestIdBuilders.TestIdBuilderV1 testIdBuilder) {
        super(weavingHelper);
        this.testIdBuilder = testIdBuilder;
    }

    /**
     * Returns true when TIA excludes the scenario, after the skip event has been sent. If the
     * procedure fails, the fallback is false, so the scenario runs.
     */
    @Override
    public boolean handleScenarioStart(final ScenarioWrappers.CucumberScenarioWrapper wrapper) {
        return executeWeaving_boolean(new WeavingProcedure_boolean() {
            @Override
            public boolean run() {
                String testId = testIdBuilder.createTestId(wrapper);
                if (isScenarioExcluded(wrapper, testId)) {
                    return true;
                }
                getWeavingHelper().handleTestStart(testId, ExternalTestId.NONE, TestFramework.Cucumber, TestType.UNSET.typeForApi());
                return false;
            }

            private boolean isScenarioExcluded(ScenarioWrappers.CucumberScenarioWrapper wrapper, String testId) {
                String featureName = testIdBuilder.extractFeatureName(wrapper.getFeatureUri());
                String scenarioId = testIdBuilder.createScenarioId(wrapper);

                // Exclusion is checked with the feature file name and the scenario id, not with
                // the full test id that is reported.
                if (getWeavingHelper().getTiaManager().isTestExcluded(featureName, scenarioId)) {
                    getWeavingHelper().handleTestSkip(testId, ExternalTestId.NONE, TestFramework.Cucumber, TestType.UNSET.typeForApi());
                    LOG.info("Test '{}' was skipped according to TIA recommendations", testId);
                    return true;
                }
                LOG.info("feature '{}', scenario '{}' not found in excluded tests", featureName, scenarioId);
                return false;
            }

            @Override
            public String getDescription() {
                return "handle start scenario";
            }
        }, false);
    }

    @Override
    public void handleScenarioEnd(final ScenarioWrappers.CucumberScenarioWrapper scenarioWrapper, final ScenarioResultWrappers.RuntimeWrapper runtimeWrapper) {
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                String testId = testIdBuilder.createTestId(scenarioWrapper);
                // The result and duration come from the runtime wrapper. No start-end pairing is
                // tracked here, so an excluded scenario still depends on the runtime not calling
                // this method.
                getWeavingHelper().handleTestEnd(testId, runtimeWrapper.getTestResult(), runtimeWrapper.getTestDuration());
            }

            @Override
            public String getDescription() {
                return "handle end scenario";
            }
        });
    }

    @Override
    public void handleFeatureEnd(String featureUri, String featureName) {
        // Nothing is needed at feature end, because each scenario already sent its own end.
        LOG.debug("handleFeatureEnd - do nothing");
    }
}
