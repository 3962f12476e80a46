package io.velradex.onpremise.agents.testlistener.debug.models;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

/**
 * An annotation of a class or method and its attributes.
 */
@Data
@NoArgsConstructor
public class DebugAnnotationInfo {
    private String descriptor;
    /**
     * Starts empty under both constructors, so attributes can be added right away.
     */
    private List<DebugAnnotationAttrInfo> annotationAttrInfos = new ArrayList<>();

    public DebugAnnotationInfo(String descriptor) {
        this.descriptor = descriptor;
    }
}
