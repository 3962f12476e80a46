package io.velradex.onpremise.agents.ftv.model;

import lombok.Data;

/**
 * The lab as the server knows it.
 */
@Data
public class LabData {
    /**
     * Null until the server's answer sets it.
     */
    private String labId;
}
