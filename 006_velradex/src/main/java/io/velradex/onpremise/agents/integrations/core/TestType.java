package io.velradex.onpremise.agents.integrations.core;

/**
 * Kind of a started test, as sent to the backend with the test start.
 */
public enum TestType {
    /**
     * Nothing special is known: no type is sent.
     */
    UNSET(null),
    /**
     * One run of a parametrized test method.
     */
    PARAMETRIZED("parametrized");

    private final String apiValue;

    /**
     * The wire value is held separately, so renaming a constant does not change what is sent.
     */
    TestType(String apiValue) {
        this.apiValue = apiValue;
    }

    /**
     * @return the value of the test start's testType field, null for UNSET
     */
    public String typeForApi() {
        return apiValue;
    }
}
