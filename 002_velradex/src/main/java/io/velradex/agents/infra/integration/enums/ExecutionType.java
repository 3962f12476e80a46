package io.velradex.agents.infra.integration.enums;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonValue;

/**
 * The different types of Velradex runs.
 * Each type determines which Velradex component probes will we use.
 * For example, on a FULL run we want to use both the Scanner probe and the Test listener probe.
 *
 * The jsonValue is used to communicate with the agent.
 * The displayName is what users choose in the UI.
 *
 */
public enum ExecutionType {
    FULL("full", true, true){
        @Override
        public String getDisplayName() {
            return "Build & Tests";
        }
    }, //scan code on a build and listen to tests run
    TESTS_ONLY("testsOnly", false,true){
        @Override
        public String getDisplayName() {
            return "Tests Only";
        }
    }, //Only listen to the tests
    SCAN_ONLY("scanOnly", true,false){
        @Override
        public String getDisplayName() {
            return "Scan Only";
        }
    }, //Scan code on a build, but do not listen to tests run
    /**
     * Keeps the same scanner and listener flags as TESTS_ONLY, and differs only in its JSON value
     * and display name.
     */
    @Deprecated
    ONLY_LISTENER("listenerOnly", false,true){
        @Override
        public String getDisplayName() {
            return "Tests Only - DEPRECATED";
        }
    }; //Only listen to the tests

    private String jsonValue;
    private boolean shouldRunScanner;
    private boolean shouldRunTestListener;

    ExecutionType(String json, boolean shouldRunScanner, boolean shouldRunTestListener){
        // Lower-casing stores "testsOnly" as "testsonly", and that lower-case form is what gets
        // serialized.
        this.jsonValue = json.toLowerCase();
        this.shouldRunScanner = shouldRunScanner;
        this.shouldRunTestListener = shouldRunTestListener;
    }

    @JsonValue
    public String jsonValue() {
        return jsonValue;
    }

    abstract public String getDisplayName(); //used to present the execution type to the user in the UI.

    public boolean shouldRunScanner(){ return shouldRunScanner; }

    public boolean shouldRunTestListener(){ return shouldRunTestListener; }
}
