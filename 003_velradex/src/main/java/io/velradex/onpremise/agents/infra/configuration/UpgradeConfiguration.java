package io.velradex.onpremise.agents.infra.configuration;

import lombok.Data;

/**
 * What an agent needs to look up and fetch the recommended version of a component.
 */
@Data
public class UpgradeConfiguration {
    private String token;
    private String server;
    private String customerId;
    private String proxy;
    private String appName;
    private String branchName;
    /**
     * Primitive, so false until set. The mapper sets it, defaulting to true.
     */
    private boolean enableUpgrade;
    private String fileStorage;
}
