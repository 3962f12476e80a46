/*
 * Builds a settings object holding "sl.buildName" from files named by "sl.buildNameLocation*"
 * properties. Each property is parsed into a location, and the file is found through
 * BuildNameFileProvider. The file is then read by the parser registered for its type, and each
 * found value becomes one part of the result. Parts are joined in sorted key order. If no property
 * is set or no part is found, the empty customer-file settings are returned.
 */
package io.velradex.onpremise.agents.ftv.env.fileparser;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.utils.SlCollections;
import io.velradex.onpremise.agents.ftv.env.AgentSettings;
import io.velradex.onpremise.agents.ftv.env.Settings;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class CustomerFileBuildNameResolver {

    private static final Logger LOGGER = LogFactory.getLogger(CustomerFileBuildNameResolver.class);
    private static final Settings EMPTY_SETTINGS = new Settings("sl.settings.customerFile");
    /**
     * Keys longer than this prefix contribute the text after it as a postfix. For example,
     * "sl.buildNameLocation_app" gives "app".
     */
    private static final String MULTI_CONFIG_PREFIX = "sl.buildNameLocation_";
    private static final String EMPTY_PROPERTY_POSTFIX = "";
    private static final String MULTI_CONFIG_JOIN_CHAR = ",";
    private static final String MULTI_CONFIG_JOINER = "-";

    private final AgentSettings agentSettings;
    /**
     * One parser instance per location type, shared by every lookup made through this resolver.
     */
    private final Map<BuildNameLocation.LocationType, BuildNameFileParser> LOCATION_TYPE_PARSER_MAPPER = new HashMap<BuildNameLocation.LocationType, BuildNameFileParser>() {{
        put(BuildNameLocation.LocationType.MANIFEST, new ManifestFileParser());
        put(BuildNameLocation.LocationType.PROPS, new PropertiesFileParser());
        put(BuildNameLocation.LocationType.JSON, new JsonFileParser());
        put(BuildNameLocation.LocationType.XML, new XmlFileParser());
    }};

    public CustomerFileBuildNameResolver(AgentSettings agentSettings) {
        this.agentSettings = agentSettings;
    }

    public Settings resolveSettings() {
        Collection<String> propertyKeys = agentSettings.getPropertyKeysWithPrefix("sl.buildNameLocation");
        if (propertyKeys.isEmpty()) {
            LOGGER.debug("Custom build name location is not defined");
            return EMPTY_SETTINGS;
        }
        // Sorting the keys makes the joined order stable. Example: "sl.buildNameLocation_a"
        // finding "1.0" and "sl.buildNameLocation_b" finding "2.0" yield "a-1.0,b-2.0". Locations
        // that fail to parse or find nothing are dropped silently.
        String buildName = propertyKeys.stream()
                .sorted()
                .map(this::createBuildNameLocation)
                .filter(buildNameLocation -> buildNameLocation != BuildNameLocation.UNDEFINED_LOCATION)
                .map(this::constructBuildNamePart)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.joining(MULTI_CONFIG_JOIN_CHAR));

        // Every configured location failed, so the result is treated the same as having none
        // configured.
        if (StringUtils.isNullOrEmpty(buildName)) {
            return EMPTY_SETTINGS;
        }

        return createSettings(buildName);
    }

    private Settings createSettings(String buildName) {
        return new Settings("sl.settings.customerFile", SlCollections.newHashMap("sl.buildName", buildName));
    }

    private Optional<String> constructBuildNamePart(BuildNameLocation buildNameLocation) {
        BuildNameFileProvider buildNameFileProvider = new BuildNameFileProvider();

        return buildNameFileProvider.fileToParse(workspace(), buildNameLocation.getPath())
                .flatMap(file -> processBuildName(file, buildNameLocation));
    }

    private Optional<String> processBuildName(File file, BuildNameLocation buildNameLocation) {
        // A non-empty postfix is prepended with "-". The plain "sl.buildNameLocation" key has an
        // empty postfix and contributes just the value.
        return resolveBuildNameParser(buildNameLocation.getType())
                .parseBuildName(file, buildNameLocation.getKey())
                .map(buildNamePart -> EMPTY_PROPERTY_POSTFIX.equals(buildNameLocation.getPropertyPostfix())
                        ? buildNamePart
                        : buildNameLocation.getPropertyPostfix() + MULTI_CONFIG_JOINER + buildNamePart);
    }

    private BuildNameFileParser resolveBuildNameParser(BuildNameLocation.LocationType buildNameLocationType) {
        if (LOCATION_TYPE_PARSER_MAPPER.containsKey(buildNameLocationType)) {
            return LOCATION_TYPE_PARSER_MAPPER.get(buildNameLocationType);
        }
        LOGGER.warn("Unmapped build name location type: {}", buildNameLocationType);
        // Unknown types get a parser that always returns empty, so that location is skipped
        // instead of raising an error.
        return (buildNameFile, propertyKey) -> Optional.empty();
    }

    private String workspace() {
        // Relative location paths are resolved against this; "." is used when "sl.workspace" is
        // unset.
        return agentSettings.getPropertyOrDefault("sl.workspace", ".");
    }

    private BuildNameLocation createBuildNameLocation(String propertyKey) {
        String propertyValue = agentSettings.getProperty(propertyKey);
        // A key no longer than the prefix, including the bare "sl.buildNameLocation", gets the
        // empty postfix.
        String propertyPostfix = propertyKey.length() > MULTI_CONFIG_PREFIX.length() ? propertyKey.substring(MULTI_CONFIG_PREFIX.length()) : EMPTY_PROPERTY_POSTFIX;
        return BuildNameLocation.of(propertyPostfix, propertyValue);
    }
}
