package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.TestCaseEventsWrappers.TestCaseFinishedWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.TestCaseEventsWrappers.TestCaseStartedWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PickleWrappers.GherkinMessagesPickleWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PluginEventsWrappers.PluginTestCaseFinishedEventWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PluginEventsWrappers.PluginTestCaseStartedEventWrapper;
import io.velradex.onpremise.agents.integrations.infra.FilterPickle;

import java.net.URI;
import java.util.List;
import java.util.Optional;

/**
 * Version 2 and later hook contract: bridges Cucumber scenario lifecycle events to the weaving
 * helper, turning each scenario (WeavingHandlerScenarioV2) or each feature (WeavingHandlerFeatureV2)
 * into a test. Implementations receive Cucumber objects through reflective wrappers.
 */
public interface WeavingHandlerV2 {

    /**
     * Start event for the pickle-event based API (Cucumber 2 to 4).
     */
    void handleScenarioStart(TestCaseStartedWrapper wrapper);

    /**
     * The id must be derived exactly as in the start handler, otherwise the end event cannot be
     * paired with its start.
     */
    void handleScenarioEnd(TestCaseFinishedWrapper wrapper);

    /**
     * Start event for the plugin-event API (Cucumber 5 and later), where the id comes from the test
     * case rather than a pickle event.
     */
    void handleScenarioStart(PluginTestCaseStartedEventWrapper wrapper);

    void handleScenarioEnd(PluginTestCaseFinishedEventWrapper wrapper);

    /**
     * Returns true when the scenario should run and false when TIA excludes it.
     */
    <T extends FilterPickle> boolean handleSkipScenario(T wrapper);

    /**
     * Polarity is the reverse of handleSkipScenario: true here means the scenario is skipped.
     */
    boolean handleShouldBeSkipped(GherkinMessagesPickleWrapper pickleEventWrapper);

    /**
     * Replaceable so a different id scheme can be plugged in; start, end and skip must all use the
     * same builder or their ids will not match.
     */
    <T extends TestIdBuilders.TestIdBuilder> void setTestIdBuilder(T testIdBuilder);

    void addFeaturesData(Object testNgRunner);

    void initFeaturesData(Object testNgRunner);

    void handleFeatureEnd(Object feature);

    void initFeatureData(URI uri, Optional<String> featureName);

    void initFeatureDataV23(Object feature);

    void addFeatureData(List pickleRunners, String featureName);

    void addFeatureData(URI uri, Optional<String> featureName, int scenariosCount);
}
