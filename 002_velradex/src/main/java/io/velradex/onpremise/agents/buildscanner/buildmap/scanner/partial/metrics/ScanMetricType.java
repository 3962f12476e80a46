/*
 * Kinds of counted scan events; the partial scan report sums the values of each kind.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.metrics;

/**
 * What a scan metric counts.
 */
public enum ScanMetricType {
    JAR,
    CLASS,
    METHOD,
    EXCLUDED_CLASS,
    SKIPPED_DUPLICATED_CLASS,
    SKIPPED_GENERATED_CLASS,
    ANNOTATION_EXCLUDED_CLASS
}
