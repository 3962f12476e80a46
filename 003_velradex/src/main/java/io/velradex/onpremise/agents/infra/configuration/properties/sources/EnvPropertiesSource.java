/*
 * Exposes the process environment variables as a named property source, returning a new mutable
 * HashMap copy of the environment on every call.
 */
package io.velradex.onpremise.agents.infra.configuration.properties.sources;

import java.util.HashMap;
import java.util.Map;

public class EnvPropertiesSource implements SlPropertiesSource {

    @Override
    public String getName() {
        return SlPropertiesSourceConstants.ENV_VARS;
    }

    @Override
    public Map<String, String> getPropertiesMap() {
        return new HashMap<>(System.getenv());
    }
}
