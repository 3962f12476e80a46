package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.commons.TestStageUtils;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.LabIdResolver;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

/**
 * Defaults of configuration values that depend on others.
 */
public final class ConfigValuesResolver {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private ConfigValuesResolver() {
    }

    /**
     * The configured lab id, otherwise the build session id (a build session's default lab).
     */
    public static String resolveLabId(TestListenerConfiguration configuration) {
        return LabIdResolver.resolve(configuration.getBuildSessionId(), configuration.getAppName(), configuration.getLabId());
    }

    /**
     * The configured test stage, otherwise "Unit Tests".
     */
    public static String resolveTestStage(TestListenerConfiguration configuration) {
        // An empty test stage counts as unset, the same as null, so both fall back to the unit
        // tests stage.
        return StringUtils.isNullOrEmpty(configuration.getTestStage()) ? TestStageUtils.UNIT_TESTS_STAGE : configuration.getTestStage();
    }
}
