/*
 * Holds the property keys for the OpenTelemetry settings; the sl.otel keys serve as both system
 * property names and Properties keys in OtelConfigurationUtils.
 */
package io.velradex.onpremise.agents.otel;

public class SlOpentelemetryProperties {

    /**
     * Named after the OpenTelemetry Java agent's extensions system property, outside the sl.otel
     * prefix.
     */
    public final static String OTEL_JAVAAGENT_EXTENSIONS_SYS_PROP = "otel.javaagent.extensions";

    public static final String SL_OTEL_ENABLED = "sl.otel.enabled";
    public static final String SL_OTEL_LOAD_EMBEDDED_AGENT = "sl.otel.loadEmbeddedAgent";
    public static final String SL_OTEL_ENDPOINT = "sl.otel.endpoint";
    public static final String SL_OTEL_AUTH_KEY = "sl.otel.authKey";
    public static final String SL_OTEL_EXPORTER_TYPE = "sl.otel.exporterType";
}
