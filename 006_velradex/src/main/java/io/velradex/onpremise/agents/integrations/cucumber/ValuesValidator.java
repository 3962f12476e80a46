package io.velradex.onpremise.agents.integrations.cucumber;

/**
 * Checks of the values a Cucumber test id is built from.
 */
final class ValuesValidator {

    private ValuesValidator() {
    }

    /**
     * Only null is rejected; an empty uri or name passes both checks.
     */
    static void assertUriNotNull(String featureUri) {
        if (featureUri == null) {
            throw new IllegalArgumentException("feature uri cannot be null");
        }
    }

    static void assertScenarioNameNotNull(String scenarioName) {
        if (scenarioName == null) {
            throw new IllegalArgumentException("scenario name cannot be null");
        }
    }
}
