package io.velradex.onpremise.agents.testlistener.debug.models;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One attribute of an annotation: a nested annotation (descriptor), an enum (descriptor and value)
 * or a plain value.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DebugAnnotationAttrInfo {
    private String name;
    /**
     * Set for nested annotations and enums. strValue holds the enum value or the plain value.
     */
    private String descriptor;
    private String strValue;
}
