/*
 * Captures an agent configuration as a string-to-string map taken from its property converters,
 * with Lombok @Data supplying the accessors.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class AgentConfigChanged {
    private Map<String, String> agentConfig = new HashMap<>();

    public AgentConfigChanged(SLAgentConfiguration agentConfiguration) {
        StringableConfiguration.PropConvertList propConverts = agentConfiguration.createPropConverters();
        // A null converter list falls back to an empty map, so agentConfig is never null right
        // after this constructor runs.
        if (propConverts != null) {
            this.agentConfig = propConverts.asMap();
        } else {
            this.agentConfig = new HashMap<>();
        }
    }
}
