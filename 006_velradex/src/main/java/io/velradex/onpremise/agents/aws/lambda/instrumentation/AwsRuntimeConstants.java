/*
 * Names the Lambda runtime client class and the three of its methods that get an exit hook.
 * AwsRuntimeClientClassVisitor checks method names against INSTRUMENTED_METHODS, and
 * AwsRuntimeHelper handles a waitForNextInvocation exit differently from the two post methods.
 */
package io.velradex.onpremise.agents.aws.lambda.instrumentation;

public class AwsRuntimeConstants {
    public static final String LAMBDA_RUNTIME_CLIENT_BINARY_NAME = "com.amazonaws.services.lambda.runtime.api.client.runtimeapi.LambdaRuntimeClient";

    public static final String POST_INVOCATION_RESPONSE = "postInvocationResponse";
    public static final String POST_INVOCATION_ERROR = "postInvocationError";
    public static final String WAIT_FOR_NEXT_INVOCATION = "waitForNextInvocation"; // this marks request-start

    public static final String[] INSTRUMENTED_METHODS = new String[]{
            POST_INVOCATION_RESPONSE,
            POST_INVOCATION_ERROR,
            WAIT_FOR_NEXT_INVOCATION
    };

}
