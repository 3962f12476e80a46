/*
 * Parses one build-name location setting of the form "type;path;key" into a value object.
 * Malformed input yields the shared UNDEFINED_LOCATION sentinel.
 */
package io.velradex.onpremise.agents.ftv.env.fileparser;

import io.velradex.dependencies.org.apache.commons.lang3.EnumUtils;
import io.velradex.dependencies.org.apache.commons.lang3.StringUtils;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.Value;

@Value
class BuildNameLocation {
    private static final Logger LOG = LogFactory.getLogger(BuildNameLocation.class);
    private static final String CONFIGURATION_SPLIT_CHARACTER = ";";

    /**
     * Sentinel for any unusable configuration. Callers filter it out by reference comparison, so
     * it must stay a single shared instance.
     */
    static final BuildNameLocation UNDEFINED_LOCATION = new BuildNameLocation(null, null, null, null);

    private final String propertyPostfix;
    private final LocationType type;
    private final String path;
    private final String key;

    /**
     * Example: "props;conf/build.properties;version" gives type PROPS, path
     * "conf/build.properties" and key "version". The type name is matched ignoring case.
     * String.split drops trailing empty strings, so "props;file;" has only 2 parts and is
     * rejected.
     */
    static BuildNameLocation of(String propertyPostfix, String configurationToParse) {
        if (configurationToParse == null) {
            return UNDEFINED_LOCATION;
        }
        String[] splitConfiguration = configurationToParse.split(CONFIGURATION_SPLIT_CHARACTER);
        if (splitConfiguration.length != 3) {
            LOG.warn("Can not parse '{}', expected 3 parts (locationType, path, key) separated by char '{}'",
                    configurationToParse, CONFIGURATION_SPLIT_CHARACTER);
            return UNDEFINED_LOCATION;
        }
        LocationType locationType = EnumUtils.getEnumIgnoreCase(LocationType.class, splitConfiguration[0]);
        String path = splitConfiguration[1];
        String key = splitConfiguration[2];
        if (locationType == null || StringUtils.isBlank(path) || StringUtils.isBlank(key)) {
            LOG.warn("Can not parse: '{}'. Empty one of: locationType '{}', path: '{}' or key: '{}'",
                    configurationToParse, locationType, path, key);
            return UNDEFINED_LOCATION;
        }

        return new BuildNameLocation(propertyPostfix, locationType, path, key);
    }

    public enum LocationType {
        MANIFEST, PROPS, JSON, XML
    }
}
