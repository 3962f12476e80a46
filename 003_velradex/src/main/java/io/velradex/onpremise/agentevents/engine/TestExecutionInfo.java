package io.velradex.onpremise.agentevents.engine;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The test execution a batch of test events belongs to; equal infos share one request.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TestExecutionInfo {
    private String executionId;
    private String buildSessionId;
    private String testStage;
    private String labId;
}
