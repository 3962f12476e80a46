package io.velradex.onpremise.agents.testlistener.debug.models;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * The signature of a class at one stage (before or after instrumentation).
 */
@Data
public class DebugSignatureInfo {
    private String superClassName;
    /**
     * May be null, unlike methods and annotations, which start as empty lists.
     */
    private String[] interfaces;
    private List<DebugMethodInfo> methods = new ArrayList<>();
    private List<DebugAnnotationInfo> annotations = new ArrayList<>();
}
