/*
 * Plain holder of the five OTel settings, whose Lombok accessors implement IOtelConfiguration;
 * every field starts null.
 */
package io.velradex.onpremise.agents.otel;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class OtelConfiguration implements IOtelConfiguration {

    private Boolean enabled;
    private Boolean loadEmbeddedAgent;
    private String endpoint;
    private String authKey;
    private String exporterType;

}
