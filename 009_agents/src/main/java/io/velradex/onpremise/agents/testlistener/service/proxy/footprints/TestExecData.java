/*
 * Lombok-generated data holder for a test's name, execution id, test id and local time.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.footprints;

import lombok.Data;

@Data
public class TestExecData {
    private String testName;
    private String executionId;
    private long localTime;
    private String testId;
}
