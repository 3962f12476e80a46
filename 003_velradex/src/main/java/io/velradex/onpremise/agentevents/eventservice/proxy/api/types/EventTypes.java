/*
 * Lists six event type names as plain enum constants without codes.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

public enum EventTypes {
    testStart,
    testEnd,
    executionIdStarted,
    executionIdEnded,
    agentStarted,
    buildEnd,
}
