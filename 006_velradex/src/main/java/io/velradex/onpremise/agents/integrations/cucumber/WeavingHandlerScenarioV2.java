package io.velradex.onpremise.agents.integrations.cucumber;

import lombok.Generated;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.PickleEventWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.TestCaseEventsWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PickleWrappers;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PluginEventsWrappers;
import io.velradex.onpremise.agents.integrations.infra.FilterPickle;
import io.velradex.onpremise.agents.testevents.TestFramework;

import java.net.URI;
import java.util.List;
import java.util.Optional;

/**
 * This class is responsible for the Scenario logic
 */
public class WeavingHandlerScenarioV2 extends VersionWeavingHandler implements WeavingHandlerV2 {
    private static final Logger LOG = LogFactory.getLogger(WeavingHandlerScenarioV2.class);

    private TestIdBuilders.TestIdBuilderV2 testIdBuilder;

    public WeavingHandlerScenarioV2(CucumberWeavingHelper weavingHelper, TestIdBuilders.TestIdBuilderV2 testIdBuilder){
        super(weavingHelper);
        this.testIdBuilder = testIdBuilder;
    }

    public WeavingHandlerScenarioV2(CucumberWeavingHelper weavingHelper) {
        super(weavingHelper);
    }

    /**
     * start TestCase
     *
     * @param wrapper - TestCaseStartedWrapper
     */
    @Override
    public void handleScenarioStart(TestCaseEventsWrappers.TestCaseStartedWrapper wrapper) {
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                String testId = testIdBuilder.createTestId(new PickleEventWrappers.PickleEventWrapper(wrapper.getPickleEvent()));
                getWeavingHelper().handleTestStart(testId, null, TestFramework.Cucumber, TestType.UNSET.typeForApi());
            }
            @Override
            public String getDescription() {
                return "handle start scenario";
            }
        });
    }

    @Override
    public void handleScenarioEnd(TestCaseEventsWrappers.TestCaseFinishedWrapper wrapper) {
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                String testId = testIdBuilder.createTestId(new PickleEventWrappers.PickleEventWrapper(wrapper.getPickleEvent()));
                getWeavingHelper().handleTestEnd(testId, wrapper.getTestResult(), wrapper.getTestDuration());
            }

            @Override
            public String getDescription() {
                return "handle end scenario";
            }
        });
    }

    @Override
    public void handleScenarioStart(PluginEventsWrappers.PluginTestCaseStartedEventWrapper wrapper) {
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                String testId = testIdBuilder.createTestId(new PluginEventsWrappers.PluginTestCaseWrapper(wrapper.getTestCase()));
                LOG.info("handleScenarioStart - testId:{}", testId);
                getWeavingHelper().handleTestStart(testId, null, TestFramework.Cucumber, TestType.UNSET.typeForApi());
            }
            @Override
            public String getDescription() {
                return "handle start scenario";
            }
        });
    }

    @Override
    public void handleScenarioEnd(PluginEventsWrappers.PluginTestCaseFinishedEventWrapper wrapper) {
        executeWeaving_void(new WeavingProcedure_void() {
            @Override
            public void run() {
                String testId = testIdBuilder.createTestId(new PluginEventsWrappers.PluginTestCaseWrapper(wrapper.getTestCase()));
                LOG.info("handleScenarioEnd - testId:{}", testId);
                getWeavingHelper().handleTestEnd(testId, wrapper.getTestResult(), wrapper.getTestDuration());
            }

            @Override
            public String getDescription() {
                return "handle end scenario";
            }
        });
    }

    @Override
    public <T extends FilterPickle> boolean handleSkipScenario(T wrapper) {
        return executeWeaving_boolean(new WeavingProcedure_boolean() {
            @Override
            public boolean run() {

                String testId = testIdBuilder.createTestId(wrapper);
                String scenarioId = testIdBuilder.createScenarioId(wrapper);

                if (!getWeavingHelper().getTiaManager().isTestExcluded(testIdBuilder.extractFeatureName(wrapper.getFeatureUri()), scenarioId)) {
                    LOG.info("Feature '{}', scenario '{}' not found in excluded tests", wrapper.getFeatureUri(), scenarioId);
                    return true;
                }

                if(getWeavingHelper().isJUnit5DiscoverRunWithoutExecutingTests()) {
                    LOG.debug("Detected JUnit5 discover run without executing tests, do not report test '{}'", testId);
                    return false;
                }

                getWeavingHelper().handleTestSkip(testId, null, TestFramework.Cucumber, TestType.UNSET.typeForApi());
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
    public boolean handleShouldBeSkipped(PickleWrappers.GherkinMessagesPickleWrapper pickleEventWrapper) {
        return executeWeaving_boolean(new WeavingProcedure_boolean() {
            @Override
            public boolean run() {
                String scenarioId = testIdBuilder.createScenarioId(pickleEventWrapper);
                String featureName = testIdBuilder.extractFeatureName(pickleEventWrapper.getFeatureUri());

                boolean isTestExcluded = getWeavingHelper().getTiaManager().isTestExcluded(featureName, scenarioId);

                String testId = testIdBuilder.createTestId(pickleEventWrapper);

                if(isTestExcluded){
                    LOG.debug("handleShouldBeSkipped test {} is excluded by TIA", testId);
                    getWeavingHelper().handleTestSkip(testId, ExternalTestId.NONE, TestFramework.Cucumber, TestType.UNSET.typeForApi());
                    LOG.info("WeavingHandlerV2.handleShouldBeSkipped Test '{}' was skipped according to TIA recommendations", testId);
                    return true;
                } else {
                    LOG.debug("handleShouldBeSkipped test {} is not excluded by TIA", testId);
                    return false;
                }
            }
            @Override
            public String getDescription() {
                return "handle shouldBeSkipped";
            }
        }, false);
    }

    @Override
    public <T extends TestIdBuilders.TestIdBuilder> void setTestIdBuilder(T testIdBuilder){
        this.testIdBuilder = (TestIdBuilders.TestIdBuilderV2)testIdBuilder;
    }

    @Override
    public void addFeaturesData(Object testNgRunner){
        LOG.debug("addFeaturesData - do nothing");
    }

    @Override
    public void initFeaturesData(Object testNgRunner){
        LOG.debug("initFeaturesData - do nothing");
    }

    @Override
    public void handleFeatureEnd(Object feature){
        LOG.debug("handleFeatureEnd - do nothing");
    }

    @Override
    public void initFeatureData(URI uri, Optional<String> featureName){
        LOG.debug("initFeatureData - do nothing");
    }

    @Override
    public void initFeatureDataV23(Object feature){
        LOG.debug("initFeatureDataV23 - do nothing");
    }

    @Override
    public void addFeatureData(List pickleRunners, String featureName){
        LOG.debug("addFeatureData - do nothing");
    }

    @Override
    public void addFeatureData(URI uri, Optional<String> featureName, int scenariosCount){
        LOG.debug("addFeatureData - do nothing");
    }

    @Override
    @Generated
    public TestIdBuilders.TestIdBuilderV2 getTestIdBuilder() {
        return testIdBuilder;
    }
}
