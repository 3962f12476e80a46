/*
 * Pairs an execution id with a test name. Lombok generates accessors and equality, and toString is
 * written by hand as a multi-line block.
 */
package io.velradex.onpremise.agents.testlistener.utils;

import lombok.Data;

@Data
public class TestExecutionData {
    private String testName;
    private String executionId;
    
    @Override
    public String toString(){
        return "TestExecutionData {" +
                "\n\ttestName:" + testName +
                ", \n\texecutionId:" + executionId +
                "\n}";
    }
}
