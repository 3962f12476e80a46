package io.velradex.onpremise.agents.testlistener.service.proxy.teststate;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * {tests: [{status}]} as answered for one test of an execution.
 */
@Data
@NoArgsConstructor
public class TestsStatusesResponse {
    /**
     * Null after the no-args constructor until it is set.
     */
    private List<TestStatus> tests;
}
