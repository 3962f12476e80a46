package io.velradex.onpremise.agents.ftv.scanner.proxies.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Scan end: the number of build map parts the agent sent for the lab, and how the scan went.
 */
@Data
@AllArgsConstructor
public class BuildEndRequest {
    private String agentId;
    /**
     * Must equal the number of build map parts actually sent for this lab.
     */
    private int partNum;
    private String labId;
    private ScanStatus status;
}
