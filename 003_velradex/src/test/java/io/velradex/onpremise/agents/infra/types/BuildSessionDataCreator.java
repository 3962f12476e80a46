/*
 * Gives tests one fixed BuildSessionData with test app, build, branch and session id, plus
 * additional arguments built from "io.velradex.*" and null.
 */
package io.velradex.onpremise.agents.infra.types;

/**
 * Sample build session data for tests.
 */
class BuildSessionDataCreator {

    static BuildSessionData create() {
        return new BuildSessionData("test-app", "test-build", "test-branch", "test-build-session-id",
                new AdditionalArgumentsData("io.velradex.*", null));
    }
}
