package io.velradex.onpremise.agents.testlistener.debug.models;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * A method as declared in the class file: access flags, name, descriptor, generic signature,
 * thrown exceptions and annotations.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DebugMethodInfo {
    /**
     * The raw access flags are a bitmask of ACC_* constants. For example, ACC_PUBLIC | ACC_STATIC
     * is 0x0001 | 0x0008 = 0x0009.
     */
    private int access;
    private String name;
    private String descriptor;
    private String sign;
    private String[] exceptions;
    private List<DebugAnnotationInfo> annotationInfos;
}
