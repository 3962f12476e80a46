/*
 * Carries the test stage and test group for starting a test execution, and its getters turn null
 * or empty values into defaults.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class StartTestsExecutionArguments extends AbstractTestExecutionArguments {

    private String testStage;
    private String testGroupId;

    public StartTestsExecutionArguments(CommonArguments commonArguments, String testStage, String testGroupId) {
        super(commonArguments);
        this.testStage = testStage;
        this.testGroupId = testGroupId;
    }

    /**
     * A null or empty stage reads as Unit Tests.
     */
    public String getTestStage() {
        if (!StringUtils.isNullOrEmpty(testStage))
            return testStage;
        return "Unit Tests";
    }

    /**
     * An empty string comes back as null, so callers only need to check for null; this field is
     * separate from the testGroupId in CommonArguments.
     */
    public String getTestGroupId() {
        if(!StringUtils.isNullOrEmpty(testGroupId)) {
            return testGroupId;
        }
        return null;
    }
}
