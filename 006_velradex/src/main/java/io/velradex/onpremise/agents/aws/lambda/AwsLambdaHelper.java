package io.velradex.onpremise.agents.aws.lambda;

import lombok.Generated;
import io.velradex.onpremise.agents.events.cockpit.AwsLambdaInfo;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.Map;
import java.util.Optional;

/**
 *
 * @see <a href="https://docs.aws.amazon.com/lambda/latest/dg/java-package.html">Defining Lambda function handler in Java</a>
 *  contains various ways to configure a AWS Lambda function entry-point:
 *      1. As a class that implements RequestHandler or RequestStreamHandler  interfaces within the AWS Lambda Java runtime.
 *      2. As a method in another class, using a toolkit library such as the AWS Lambda Java events library.
 *      3. Environment variable ‘_HANDLER’ holding the entry point
 *      4. Using an implementation of the LambdaSerializer interface. The Lambda Java runtime provides an implementation that is capable of deserializing JSON in an input stream into a Java object in a handler method. The Amazon API Gateway request-response example in this guide shows an implementation of the request handler method when setting the serializer is required.
 *      5. Implementing LambdaRuntimeClient by yourself
 */
public class AwsLambdaHelper {

    private static final class AwsLambdaEnvVars {
        /*
         * @see [AWS Lambda environment variables](https://docs.aws.amazon.com/lambda/latest/dg/configuration-envvars.html)
         */
        public static final String _HANDLER = "_HANDLER";
        public static final String AWS_LAMBDA_FUNCTION_NAME = "AWS_LAMBDA_FUNCTION_NAME";
        public static final String AWS_LAMBDA_FUNCTION_VERSION = "AWS_LAMBDA_FUNCTION_VERSION";
        public static final String AWS_LAMBDA_INITIALIZATION_TYPE = "AWS_LAMBDA_INITIALIZATION_TYPE";
        public static final String AWS_LAMBDA_FUNCTION_MEMORY_SIZE="AWS_LAMBDA_FUNCTION_MEMORY_SIZE";
        public static final String AWS_LAMBDA_LOG_STREAM_NAME = "AWS_LAMBDA_LOG_STREAM_NAME";
        public static final String LAMBDA_TASK_ROOT = "LAMBDA_TASK_ROOT";
        public static final String AWS_EXECUTION_ENV = "AWS_EXECUTION_ENV";
        public static final String AWS_REGION = "AWS_REGION";

        @Generated
        private AwsLambdaEnvVars() {
            throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
        }
    }

    /*
     * Tests use this system-property to provide their own implementations of com.amazonaws.services.lambda.runtime.api.client.runtimeapi.LambdaRuntimeClient.
     * This lets them simulate running as a function on AWS Lambda.
     */
    public static String MOCK_LAMBDA_RUNTIME_CLIENT_CLASS_PROPERTY = "sl.test.mock.LambdaRuntimeClient";

    public static boolean isAwsLambdaFunctionConfigurationDetected() {
        // The real configuration is detected by environment variables, the mock one by a system-property.
        String handler = System.getenv(AwsLambdaEnvVars._HANDLER);
        String awsLambdaFunctionName = System.getenv(AwsLambdaEnvVars.AWS_LAMBDA_FUNCTION_NAME);
        if(StringUtils.isNotEmpty(handler) && StringUtils.isNotEmpty(awsLambdaFunctionName)) {
            return true;
        }

        handler = SystemPropertiesHelper.getProperty(MOCK_LAMBDA_RUNTIME_CLIENT_CLASS_PROPERTY);
        return StringUtils.isNotEmpty(handler);
    }

    public static Optional<AwsLambdaInfo> createByEnvVars(Map<String, String> envVars) {
        String handler = envVars.get(AwsLambdaEnvVars._HANDLER);
        if(StringUtils.isNullOrEmpty(handler)){
            handler = SystemPropertiesHelper.getProperty(MOCK_LAMBDA_RUNTIME_CLIENT_CLASS_PROPERTY);
        }

        if(StringUtils.isNullOrEmpty(handler)) {
            return Optional.empty();
        }

        AwsLambdaInfo awsLambdaInfo = AwsLambdaInfo.builder()
                .handler(handler)
                .awsLambdaFunctionMemorySize(envVars.get(AwsLambdaEnvVars.AWS_LAMBDA_FUNCTION_MEMORY_SIZE))
                .awsRegion(envVars.get(AwsLambdaEnvVars.AWS_REGION))
                .awsExecutionEnv(envVars.get(AwsLambdaEnvVars.AWS_EXECUTION_ENV))
                .awsLambdaFunctionName(envVars.get(AwsLambdaEnvVars.AWS_LAMBDA_FUNCTION_NAME))
                .awsLambdaLogStreamName(envVars.get(AwsLambdaEnvVars.AWS_LAMBDA_LOG_STREAM_NAME))
                .awsLambdaInitializationType(envVars.get(AwsLambdaEnvVars.AWS_LAMBDA_INITIALIZATION_TYPE))
                .awsLambdaFunctionName(envVars.get(AwsLambdaEnvVars.AWS_LAMBDA_FUNCTION_NAME))
                .awsLambdaFunctionVersion(envVars.get(AwsLambdaEnvVars.AWS_LAMBDA_FUNCTION_VERSION))
                .lambdaTaskRoot(envVars.get(AwsLambdaEnvVars.LAMBDA_TASK_ROOT))
                .build();
        return Optional.of(awsLambdaInfo);
    }
}
