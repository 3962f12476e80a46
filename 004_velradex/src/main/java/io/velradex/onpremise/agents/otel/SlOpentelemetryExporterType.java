package io.velradex.onpremise.agents.otel;

/**
 * Where spans are exported (sl.otel.exporterType): OTLP over gRPC (the default) or HTTP, the log,
 * or nowhere.
 */
public enum SlOpentelemetryExporterType {
    GRPC,
    HTTP,
    LOGGING,
    NONE;

    public static final SlOpentelemetryExporterType DEFAULT = GRPC;

    /**
     * Case-insensitive; null or an unknown name gives the default.
     */
    public static SlOpentelemetryExporterType get(String name) {
        if (name != null) {
            for (SlOpentelemetryExporterType type : values()) {
                // The name is trimmed before comparing, so " http " gives HTTP.
                if (type.name().equalsIgnoreCase(name.trim())) {
                    return type;
                }
            }
        }
        return DEFAULT;
    }
}
