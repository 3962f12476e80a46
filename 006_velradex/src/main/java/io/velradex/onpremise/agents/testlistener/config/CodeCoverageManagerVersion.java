/*
 * Lists the code coverage manager versions that can be selected, one constant each.
 */
package io.velradex.onpremise.agents.testlistener.config;

public enum CodeCoverageManagerVersion {
    V1, V2, V3
}
