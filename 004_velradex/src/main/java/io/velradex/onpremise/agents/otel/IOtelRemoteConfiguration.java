/*
 * Remote configuration for an OpenTelemetry agent, combining application and build identification
 * with the OTel settings of IOtelConfiguration. Lombok @Data generates the accessors that satisfy
 * both interfaces. The no-arg constructor passes the new object to
 * OtelConfigurationUtils.updateWithSystemProperties. The copy constructor copies only the five
 * OTel settings and skips that helper.
 */
package io.velradex.onpremise.agents.otel;

import io.velradex.onpremise.agents.commons.configuration.SLRemoteConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;

import lombok.Data;

@Data
public class IOtelRemoteConfiguration extends SLAgentConfiguration implements SLRemoteConfiguration, IOtelConfiguration {

    private String appName;
    private String branchName;
    private String server;
    private String token;
    private String buildName;
    private String testStage;
    /**
     * Fixed default, kept unless overwritten.
     */
    private String agentType = "JavaOtelAgent";
    private String labId;
    private String proxy;
    private String buildSessionId;
    /**
     * Starts false, but the copy constructor can replace it with null when the source returns
     * null.
     */
    private Boolean enabled = false;
    private Boolean loadEmbeddedAgent;
    private String endpoint;
    private String authKey;
    private String exporterType;

    public IOtelRemoteConfiguration() {
        OtelConfigurationUtils.updateWithSystemProperties(this);
    }

    /**
     * Identification fields stay null here because no system-property update runs.
     */
    public IOtelRemoteConfiguration(IOtelConfiguration otelConfiguration) {
        this.enabled = otelConfiguration.getEnabled();
        this.loadEmbeddedAgent = otelConfiguration.getLoadEmbeddedAgent();
        this.endpoint = otelConfiguration.getEndpoint();
        this.authKey = otelConfiguration.getAuthKey();
        this.exporterType = otelConfiguration.getExporterType();
    }

    public IOtelRemoteConfiguration(String appName, String branchName, String proxy, String server, String token) {
        // Runs first, so the arguments overwrite whatever the system-property update set for these
        // five fields.
        this();
        this.appName = appName;
        this.branchName = branchName;
        this.proxy = proxy;
        this.server = server;
        this.token = token;
    }

    @Override
    public Object cloneIt() {
        return null;
    }

    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        // Returns an empty converter list.
        return new StringableConfiguration.PropConvertList();
    }
}
