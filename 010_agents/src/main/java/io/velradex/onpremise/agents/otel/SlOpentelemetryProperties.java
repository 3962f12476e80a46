/*
 * Constants for OpenTelemetry system property names: two belong to the OpenTelemetry Java agent
 * itself, and the sl.otel keys match the fields of OtelConfiguration plus a service name.
 */
package io.velradex.onpremise.agents.otel;

public class SlOpentelemetryProperties {

    public static final String OTEL_JAVAAGENT_EXTENSIONS_SYS_PROP = "otel.javaagent.extensions";
    public static final String OTEL_PROPAGATORS_SYS_PROP = "otel.propagators";

    public static final String SL_OTEL_ENABLED = "sl.otel.enabled";
    public static final String SL_OTEL_LOAD_EMBEDDED_AGENT = "sl.otel.loadEmbeddedAgent";
    public static final String SL_OTEL_ENDPOINT = "sl.otel.endpoint";
    public static final String SL_OTEL_AUTH_KEY = "sl.otel.authKey";
    public static final String SL_OTEL_EXPORTER_TYPE = "sl.otel.exporterType";
    public static final String SL_OTEL_SERVICE_NAME = "sl.otel.service.name";
}
