package io.velradex.onpremise.agents.infra.environment;

import lombok.Data;

/**
 * The environment a report comes from: the lab id and its environment name.
 */
@Data
public class EnvironmentData {
    /**
     * Plain bean: both fields are null until set.
     */
    private String labId;
    private String environmentName;
}
