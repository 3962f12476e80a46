/*
 * Holds the OpenTelemetry settings as a Lombok @Data bean with generated getters, setters, equals
 * and toString. The nested converter renders the values as attribute text through the
 * TypePropertyConverter helpers.
 */
package io.velradex.onpremise.agents.otel;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import lombok.Data;

/**
 * Holds the opentelemetry configuration.
 */
@Data
public class OtelConfiguration implements Cloneable, IOtelConfiguration {
    private Boolean enabled;
    private Boolean loadEmbeddedAgent;
    private String endpoint;
    private String authKey;
    private String exporterType;
    private Boolean logContextPropagatorEnabled;

    /**
     * A shallow copy is enough here because every field is an immutable Boolean or String.
     */
    public OtelConfiguration clone() throws CloneNotSupportedException {
        return (OtelConfiguration) super.clone();
    }


    public static class OtelConfigurationPropValueConverter  extends TypePropertyConverter<OtelConfiguration> {

        public OtelConfigurationPropValueConverter(String name, OtelConfiguration value) {
            super(name, value);
        }

        @Override
        protected String convertAttrs() {
            StringBuilder builder = new StringBuilder();
            // The rendered text includes five of the six fields and leaves out authKey; the final
            // attribute goes through toStringLastAttr.
            builder.append(toStringAttr("enabled", getValue().getEnabled()));
            builder.append(toStringAttr("loadEmbeddedAgent", getValue().getLoadEmbeddedAgent()));
            builder.append(toStringAttr("endpoint", getValue().getEndpoint()));
            builder.append(toStringAttr("exporterType", getValue().getExporterType()));
            builder.append(toStringLastAttr("logContextPropagatorEnabled", getValue().getLogContextPropagatorEnabled()));
            return builder.toString();
        }
    }

}
