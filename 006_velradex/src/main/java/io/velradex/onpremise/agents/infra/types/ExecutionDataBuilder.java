/*
 * Collects execution fields through chained setters, each storing its argument and returning the
 * same builder, and then build copies them into a new ExecutionData. Every field left unset is
 * passed on as null, except status, which keeps the value the new ExecutionData already holds.
 */
package io.velradex.onpremise.agents.infra.types;

public class ExecutionDataBuilder {

    private String executionId;
    private String buildSessionId;
    private String testStage;
    private ExecutionDescriptor.Status status;
    private String appName;
    private String branchName;
    private String buildName;

    public ExecutionDataBuilder executionId(String executionId) {
        this.executionId = executionId;
        return this;
    }

    public ExecutionDataBuilder buildSessionId(String buildSessionId) {
        this.buildSessionId = buildSessionId;
        return this;
    }

    public ExecutionDataBuilder testStage(String testStage) {
        this.testStage = testStage;
        return this;
    }

    public ExecutionDataBuilder status(ExecutionDescriptor.Status status) {
        this.status = status;
        return this;
    }

    public ExecutionDataBuilder appName(String appName) {
        this.appName = appName;
        return this;
    }

    public ExecutionDataBuilder branchName(String branchName) {
        this.branchName = branchName;
        return this;
    }

    public ExecutionDataBuilder buildName(String buildName) {
        this.buildName = buildName;
        return this;
    }

    /**
     * Each call creates a separate ExecutionData from the current fields, so one builder can
     * produce several objects, and later setter calls don't change objects built earlier.
     */
    public ExecutionData build() {
        ExecutionData executionData = new ExecutionData();
        executionData.setExecutionId(executionId);
        executionData.setBuildSessionId(buildSessionId);
        executionData.setTestStage(testStage);
        // A null status is never passed to the setter, so whatever default ExecutionData gives
        // itself survives instead of being cleared.
        executionData.setStatus(status != null ? status : executionData.getStatus());
        executionData.setBuildName(buildName);
        executionData.setAppName(appName);
        executionData.setBranchName(branchName);
        return executionData;
    }

    /**
     * Returns a fresh builder with every field null.
     */
    public static ExecutionDataBuilder builder() {
        return new ExecutionDataBuilder();
    }
}
