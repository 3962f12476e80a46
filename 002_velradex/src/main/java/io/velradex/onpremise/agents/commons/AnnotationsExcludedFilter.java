package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches annotations against a comma-separated list of excluded annotations. Each entry is a class
 * name ("lombok.Generated") or a simple name ("Generated"), with or without a leading '@'. A null or
 * empty list excludes nothing.
 */
public class AnnotationsExcludedFilter {
    private final List<String> excludedAnnotations = new ArrayList<>();

    public AnnotationsExcludedFilter(String annotationsExcluded) {
        if (annotationsExcluded == null) {
            return;
        }
        // Trimming comes before the '@' is dropped. E.g. " @lombok.Generated, Generated ,," gives
        // [lombok.Generated, Generated], and empty entries are skipped.
        for (String entry : annotationsExcluded.split(",")) {
            String name = entry.trim();
            if (name.startsWith("@")) {
                name = name.substring(1);
            }
            if (!name.isEmpty()) {
                excludedAnnotations.add(name);
            }
        }
    }

    public boolean matchAny(List<AnnotationInfo> annotations) {
        if (annotations == null) {
            return false;
        }
        for (AnnotationInfo annotation : annotations) {
            // Each entry is compared exactly and case-sensitively with both the annotation's class
            // name and its name.
            if (excludedAnnotations.contains(annotation.getClassName()) || excludedAnnotations.contains(annotation.getName())) {
                return true;
            }
        }
        return false;
    }
}
