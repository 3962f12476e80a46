package io.velradex.onpremise.agents.otel;

/**
 * Settings for the OTel tracer and its span exporter.
 */
public interface IOtelConfiguration {

    /**
     * Is the otel tracer active.
     * @return
     */
    Boolean getEnabled();

    /**
     * Setter for otel tracer enabled.
     * @param enabled
     */
    void setEnabled(Boolean enabled);

    /**
     * Load OTel embedded agent.
     * @return
     */
    Boolean getLoadEmbeddedAgent();

    /**
     * Setter for loading OTel embedded agent.
     * @param loadEmbeddedAgent
     */
    void setLoadEmbeddedAgent(Boolean loadEmbeddedAgent);

    /**
     * Telemetry span endpoint
     * @return
     */
    String getEndpoint();

    /**
     * Setter for telemetry span endpoint
     * @param endpoint
     */
    void setEndpoint(String endpoint);

    /**
     * OTLP auth key.
     * @return
     */
    String getAuthKey();

    /**
     * Setter for OTLP auth key.
     * @param authKey
     */
    void setAuthKey(String authKey);

    /**
     * Exporter type string representation.
     * @return
     */
    String getExporterType();

    /**
     * Setter for exporter type.
     * @param exporterType
     */
    void setExporterType(String exporterType);
}
