/*
 * Holds the OpenTelemetry settings of the agent as nullable boxed fields with Lombok-generated
 * accessors, equals and toString, and adds a nested converter that writes them out as attribute
 * text for a configuration dump.
 */
package io.velradex.onpremise.agents.otel;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import lombok.Data;

@Data
public class OtelConfiguration implements Cloneable {

    private Boolean enabled;
    private Boolean loadEmbeddedAgent;
    private String endpoint;
    private String authKey;
    private String exporterType;

    /**
     * Shallow copy through Object.clone; every field is an immutable Boolean or String, so the
     * copy shares no mutable state with the source.
     */
    @Override
    public OtelConfiguration clone() throws CloneNotSupportedException {
        return (OtelConfiguration) super.clone();
    }

    /**
     * PropValueConverter of the configuration, used to dump the configuration (the auth key is not dumped)
     */
    public static class OtelConfigurationPropValueConverter extends TypePropertyConverter<OtelConfiguration> {

        public OtelConfigurationPropValueConverter(String name, OtelConfiguration value) {
            super(name, value);
        }

        @Override
        protected String convertAttrs() {
            StringBuilder builder = new StringBuilder();
            builder.append(toStringAttr("enabled", getValue().getEnabled()));
            builder.append(toStringAttr("loadEmbeddedAgent", getValue().getLoadEmbeddedAgent()));
            builder.append(toStringAttr("endpoint", getValue().getEndpoint()));

            // The final attribute goes through toStringLastAttr, and authKey is never written, so
            // the dump holds four of the five fields.
            builder.append(toStringLastAttr("exporterType", getValue().getExporterType()));

            return builder.toString();
        }
    }

}
