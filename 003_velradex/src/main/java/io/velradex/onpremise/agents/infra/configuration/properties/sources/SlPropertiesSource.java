/*
 * Contract for a named source that supplies configuration properties as string key-value pairs.
 */
package io.velradex.onpremise.agents.infra.configuration.properties.sources;

import java.util.Map;

public interface SlPropertiesSource {

    String getName();

    Map<String, String> getPropertiesMap();
}
