/*
 * Outcomes of choosing how a build session id is obtained from two create flags.
 */
package io.velradex.onpremise.agents.infra.configuration.validation;

public enum BuildSessionFlow {
    CREATE_BUILD_SESSION,
    CREATE_PR_BUILD_SESSION,
    RESOLVE_EXISTING_SESSION,
    ERROR_AMBIGUOUS_PARAMS
}
