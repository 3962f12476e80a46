/*
 * Exposes JVM system properties as a named property source, and sets a system property only when
 * it has no value yet.
 */
package io.velradex.onpremise.agents.infra.configuration.properties.sources;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import io.velradex.dependencies.org.slf4j.Logger;

public class SystemPropertiesSource implements SlPropertiesSource {
    
    private static Logger LOG = LogFactory.getLogger(SystemPropertiesSource.class);
    
    @Override
    public String getName() {
        return SlPropertiesSourceConstants.SYS_PROPS;
    }

    @Override
    public Map<String, String> getPropertiesMap() {
        Properties properties = System.getProperties();

        // stringPropertyNames yields a set of keys whose keys and values are both strings, so
        // toMap never sees a duplicate key and the result is a fresh snapshot.
        return properties.stringPropertyNames().stream()
                .collect(Collectors.toMap(key -> key, properties::getProperty));
    }
    
    /**
     * Only a null lookup triggers the set, so an existing value, even an empty string, is left
     * untouched and nothing is logged.
     */
    public void setPropertyIfNotSet(String key, String value) {
        String existingValue = System.getProperty(key);
        if (existingValue == null) {
            LOG.debug("Setting property '{}' to value '{}'", key, value);
            System.setProperty(key, value);
        }
    }

}
