/*
 * Adds lab, test stage and last error fields to the default environment info, and Jackson ignores
 * unknown JSON properties when it reads one.
 */
package io.velradex.onpremise.agents.testlistener.utils;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Getter;
import lombok.Setter;
import io.velradex.onpremise.agents.commons.environment.DefaultEnvironmentInfo;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnvironmentData extends DefaultEnvironmentInfo {
    @Deprecated
    private String environmentName;
    private String labId;
    private String testStage;
    private String lastError;
    /**
     * Stays Java unless it is set.
     */
    private String agentType = "Java";

}
