package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

/**
 * Result of checking a coverage context's fields.
 */
public enum ContextStatus {
    // Unexpected combination of fields in the coverage context object
    UNEXPECTED,
    // Valid format of the coverage context object
    VALID,
    // Null coverage context
    NULL_COVERAGE_CONTEXT
}
