/*
 * Reports Cucumber scenario start, end and skip events to the weaving helper. Each public method
 * wraps its work in an anonymous procedure run by executeWeaving_void or executeWeaving_boolean
 * from VersionWeavingHandler, and getDescription gives that procedure a label. Inside, the shared
 * testIdBuilder turns the event's pickle or test case into a test id. The start and end overloads
 * come in two pairs, one for the older TestCaseStarted/Finished wrappers and one for the plugin
 * event wrappers; the pairs differ in how the source is wrapped and in logging. The two skip
 * methods ask the TIA manager whether the feature and scenario are excluded, report a skip when
 * they are, and give the same verdict opposite boolean meanings.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.PickleEventWrappers.PickleEventWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.TestCaseEventsWrappers.TestCaseFinishedWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.TestCaseEventsWrappers.TestCaseStartedWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PickleWrappers.GherkinMessagesPickleWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PluginEventsWrappers.PluginTestCaseFinishedEventWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PluginEventsWrappers.PluginTestCaseStartedEventWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PluginEventsWrappers.PluginTestCaseWrapper;
import io.velradex.onpremise.agents.integrations.infra.FilterPickle;
import io.velradex.onpremise.agents.testevents.TestFramework;
import lombok.Getter;
import lombok.Setter;

public class WeavingHandlerV2 extends VersionWeavingHandler<TestIdBuilders.TestIdBuilderV2>
{
    private static final Logger LOG = LogFactory.getLogger(WeavingHandlerV2.class);

    /**
     * Every handler reads this field when its procedure runs, not when the procedure is created,
     * so a builder set through the setter applies to all later events.
     */
    @Setter@Getter
    private TestIdBuilders.TestIdBuilderV2 testIdBuilder = new TestIdBuilders.TestIdBuilderV2();

    public WeavingHandlerV2(CucumberWeavingHelper weavingHelper)
    {
        super(weavingHelper);
    }

    public void handleScenarioStart(TestCaseStartedWrapper wrapper)
    {
        executeWeaving_void(new WeavingProcedure_void()
        {
            @Override
            public void run()
            {
                // The id is built from the pickle event exactly as in handleScenarioEnd, so a
                // scenario's start and end are reported under ids produced the same way.
                String testId = testIdBuilder.createTestId(new PickleEventWrapper(wrapper.getPickleEvent()));
                // The external id is null here, while handleShouldBeSkipped passes
                // ExternalTestId.NONE; the test type is always the UNSET API value.
                getWeavingHelper().handleTestStart(testId, null, TestFramework.Cucumber, TestType.UNSET.typeForApi());
            }

            @Override
            public String getDescription()
            {
                return "handle start scenario";
            }

        });
    }

    public void handleScenarioEnd(TestCaseFinishedWrapper wrapper)
    {
        executeWeaving_void(new WeavingProcedure_void()
        {
            @Override
            public void run()
            {
                String testId = testIdBuilder.createTestId(new PickleEventWrapper(wrapper.getPickleEvent()));
                getWeavingHelper().handleTestEnd(testId, wrapper.getTestResult(), wrapper.getTestDuration());
            }

            @Override
            public String getDescription()
            {
                return "handle end scenario";
            }

        });
    }

    public void handleScenarioStart(PluginTestCaseStartedEventWrapper wrapper)
    {
        executeWeaving_void(new WeavingProcedure_void()
        {
            @Override
            public void run()
            {
                // For plugin events the test case, rather than a pickle event, is the id source,
                // wrapped in PluginTestCaseWrapper.
                String testId = testIdBuilder.createTestId(new PluginTestCaseWrapper(wrapper.getTestCase()));
                LOG.info("handleScenarioStart - testId:{}", testId);
                getWeavingHelper().handleTestStart(testId, null, TestFramework.Cucumber, TestType.UNSET.typeForApi());
            }

            @Override
            public String getDescription()
            {
                return "handle start scenario";
            }

        });
    }

    public void handleScenarioEnd(PluginTestCaseFinishedEventWrapper wrapper)
    {
        executeWeaving_void(new WeavingProcedure_void()
        {
            @Override
            public void run()
            {
                String testId = testIdBuilder.createTestId(new PluginTestCaseWrapper(wrapper.getTestCase()));
                LOG.info("handleScenarioEnd - testId:{}", testId);
                getWeavingHelper().handleTestEnd(testId, wrapper.getTestResult(), wrapper.getTestDuration());
            }

            @Override
            public String getDescription()
            {
                return "handle end scenario";
            }

        });
    }

    /**
     * Returns true when the scenario should run and false when it was reported as skipped. Any
     * FilterPickle can be passed, because it supplies the feature URI that both id builders and
     * the feature-name extraction read.
     */
    public <T extends FilterPickle> boolean handleSkipScenario(T wrapper)
    {
        return executeWeaving_boolean(new WeavingProcedure_boolean()
        {
            @Override
            public boolean run()
            {
                // The test id is built before the exclusion check, but only the skip branch uses
                // it.
                String testId = testIdBuilder.createTestId(wrapper);
                String scenarioId = testIdBuilder.createScenarioId(wrapper);
                // The exclusion lookup is keyed by the feature name taken from the URI and by the
                // scenario id, not by the full test id.
                boolean isTestExcluded = getWeavingHelper().getTiaManager()
                                                           .isTestExcluded(testIdBuilder.extractFeatureName(wrapper.getFeatureUri()), scenarioId);
                if (!isTestExcluded)
                {
                    LOG.info("Feature '{}', scenario '{}' not found in excluded tests", wrapper.getFeatureUri(), scenarioId);
                    return true;
                }
                else
                {
                    // The skip is reported before returning false, so the helper has already
                    // recorded a skipped scenario by the time the caller skips it.
                    getWeavingHelper().handleTestSkip(testId, null, TestFramework.Cucumber, TestType.UNSET.typeForApi());
                    LOG.info("Test '{}' was skipped according to TIA recommendations", testId);
                    return false;
                }
            }

            @Override
            public String getDescription()
            {
                return "apply TIA to scenario";
            }

        }, true);
    }

    /**
     * The boolean has the opposite sense from handleSkipScenario: true means the scenario is
     * excluded and has been reported as skipped, false means it should run.
     */
    public boolean handleShouldBeSkipped(GherkinMessagesPickleWrapper pickleEventWrapper)
    {
        return executeWeaving_boolean(new WeavingProcedure_boolean()
        {
            @Override
            public boolean run()
            {
                String scenarioId = testIdBuilder.createScenarioId(pickleEventWrapper);
                String featureName = testIdBuilder.extractFeatureName(pickleEventWrapper.getFeatureUri());
                boolean isTestExcluded = getWeavingHelper().getTiaManager()
                                                           .isTestExcluded(featureName, scenarioId);
                final String testId = testIdBuilder.createTestId(pickleEventWrapper);
                if (isTestExcluded)
                {
                    LOG.debug("handleShouldBeSkipped test {} is excluded by TIA", testId);
                    // This path passes ExternalTestId.NONE, while handleSkipScenario passes null
                    // for the same argument.
                    getWeavingHelper().handleTestSkip(testId, ExternalTestId.NONE, TestFramework.Cucumber, TestType.UNSET.typeForApi());
                    LOG.info("WeavingHandlerV2.handleShouldBeSkipped Test '{}' was skipped according to TIA recommendations", testId);
                    return true;
                }
                else
                {
                    LOG.debug("handleShouldBeSkipped test {} is not excluded by TIA", testId);
                    return false;
                }
            }

            @Override
            public String getDescription()
            {
                return "handle shouldBeSkipped";
            }

        }, false);
    }


}
