package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.types.ExecutionResolution;

/**
 * Test executions of a lab on the server: start and end them, and read them back.
 */
public interface ExecutionStateProxy {

    /**
     * @return the lab's open execution, or null when it has none or it cannot be read
     */
    ExecutionData getActiveExecution(String labId);

    /**
     * @return the execution, or null when it is unknown or cannot be read
     */
    ExecutionData getExecution(String labId, String executionId);

    /**
     * @return SUCCESS with the execution, FAILURE when the server does not know it, or null when
     * the server could not be asked (try again later)
     */
    ExecutionResolution getExecutionWithFullStatus(String labId, String executionId);

    /**
     * True only when the server accepted the start. A null executionId asks the server for a new
     * execution.
     */
    boolean startColoredExecution(String executionId, String testStage, BuildSessionData buildSessionData, String labId, String testGroupId);

    /**
     * True only when the server accepted the end. A null executionId ends the lab's open
     * execution.
     */
    boolean endColoredExecution(String executionId, BuildSessionData buildSessionData, String labId, String testGroupId);

    /**
     * Ends the lab's open execution, whatever its id.
     */
    boolean endAnonymousExecution(BuildSessionData buildSessionData, String labId, String testGroupId);
}
