package io.velradex.onpremise.agents.ftv.model;

import lombok.Data;

/**
 * Whether the build map of a build session was already submitted.
 */
@Data
public class BuildStatusData {
    /**
     * Primitive, so an answer without this field reads as false.
     */
    private boolean submitted;
}
