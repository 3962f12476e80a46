package io.velradex.onpremise.agents.events.cockpit;

import lombok.Builder;
import lombok.Value;

/**
 * The AWS Lambda runtime settings the agent runs under, read from the Lambda environment variables
 * and reported as a message.
 */
@Value
@Builder
public class AwsLambdaInfo {
    /**
     * Values are kept as read, memory size included. Any field not set on the builder stays null.
     */
    String handler;
    String awsLambdaFunctionName;
    String awsLambdaFunctionVersion;
    String awsLambdaFunctionMemorySize;
    String awsLambdaInitializationType;
    String awsLambdaLogStreamName;
    String awsRegion;
    String awsExecutionEnv;
    String lambdaTaskRoot;
}
