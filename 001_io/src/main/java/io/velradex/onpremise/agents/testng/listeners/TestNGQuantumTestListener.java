/*
 * Derives a test identifier for Quantum feature tests from metadata held on the TestNG method
 * object. It asks the agent connector for the feature's recorded metadata and falls back to the
 * suite and test names when any piece is missing or the lookup fails. It also tracks whether any
 * test class seen so far has an enabled test method. On finish it logs the context as skipped when
 * none did, then hands over to the parent listener.
 */
package io.velradex.onpremise.agents.testng.listeners;

import io.velradex.onpremise.agents.commons.ReflectionUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.testng.ITestClass;
import org.testng.ITestContext;
import org.testng.ITestNGMethod;
import org.testng.ITestResult;
import org.testng.log4testng.Logger;

/**
 * Aggregates the tests of Quantum feature files.
 * Works in the same way as {@link TestNGTestAggregationListener} with a sole exception, which is {@link #buildTestId(ITestResult)}
 */
public class TestNGQuantumTestListener extends TestNGTestAggregationListener {

    private static final Logger LOG = Logger.getLogger(TestNGQuantumTestListener.class);

    private static final String METADATA_NAME = "metadata";
    private static final String FEATURE_FILE_PARAMETER_NAME = "reference";
    public static final String METADATA_PARAMETER_NAME = "groups";

    private boolean hasEnabledTests = false;

    @Override
    protected String buildTestId(ITestResult testResult) {
        try {
            Object method = testResult.getMethod();

            // Reads the metadata map reflectively from a field of the method object. Null means
            // the field is absent or unreadable and leads to the fallback id.
            Map metadata = (Map) ReflectionUtils.getFieldSafe(method, METADATA_NAME);

            if (metadata != null) {
                String featureFile = (String) metadata.get(FEATURE_FILE_PARAMETER_NAME); 
                List<String> groups = (List<String>) metadata.get(METADATA_PARAMETER_NAME);
                
                if (groups != null && featureFile != null) {
                    String featureData = getAgentConnectorCalls().getFeatureMetadata(featureFile);

                    if (featureData != null) {
                        // Keeps only the groups that occur as substrings of the connector's
                        // feature metadata, in their original order. For groups [@smoke, @login]
                        // and metadata containing only "@smoke", the result is "@smoke".
                        String featureAnnotations = groups.stream().filter(featureData::contains)
                            .collect(Collectors.joining(","));

                        String testId =  TestNGMethodNameUtils.buildTestId(featureAnnotations, featureFile);   
                        LOG.debug("TestNGQuantumTestListener '" + testId + "'");
                        return testId;
                    }
                }
            }
            
        } catch (Exception exception) {
            LOG.warn("TestNGQuantumTestListener error", exception);
        }

        // Reached when the map, the feature file, the groups or the feature data is missing, or
        // when an exception was caught above.
        return buildTestId(testResult.getTestContext());
    }

    private String buildTestId(ITestContext testContext) {
        return TestNGMethodNameUtils.buildTestId(testContext.getSuite().getName(), testContext.getName());
    }

    @Override
    protected void detectMethodsSkippedByAnnotation(ITestClass testClass) {

        // Once the flag is set, nothing here resets it, so later classes are not scanned again.
        if (hasEnabledTests) {
            return;
        }

        for (ITestNGMethod method : testClass.getTestMethods()) {
            if (method.getEnabled()) {
                hasEnabledTests = true;
                break;
            }
        }
    }

    @Override
    public void onFinish(ITestContext testContext) {

        if (!hasEnabledTests) {
            // Uses the same suite-and-test fallback id that buildTestId(ITestResult) returns when
            // metadata is unavailable.
            String testId = buildTestId(testContext);
            LOG.info("Quantum feature test '" + testId + "' is skipped");
        }
        
        super.onFinish(testContext);
    }
}
