package io.velradex.onpremise.agents.infra.http.client;

/**
 * Chooses whether configureRequest adds the bearer Authorization header.
 */
public enum AuthorizationMode {
    // The request is sent with no authorization info.
    UNAUTHORIZED,
    // The request is sent with the bearer token.
    AUTHORIZED


}
