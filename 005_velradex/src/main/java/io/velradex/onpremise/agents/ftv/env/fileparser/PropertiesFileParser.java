/*
 * Loads a properties file and returns the value whose key matches the requested key, ignoring
 * case. Surrounding whitespace is trimmed from the value. Unreadable files and absent keys both
 * give empty.
 */
package io.velradex.onpremise.agents.ftv.env.fileparser;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Optional;
import java.util.Properties;

class PropertiesFileParser implements BuildNameFileParser {
    protected static final Logger LOG = LogFactory.getLogger(PropertiesFileParser.class);

    @Override
    public Optional<String> parseBuildName(File buildNameFile, String propertyKey) {
        Properties properties = new Properties();
        try (InputStream inputStream = Files.newInputStream(buildNameFile.toPath())) {
            properties.load(inputStream);
        } catch (IOException e) {
            LOG.error("Could not read from properties: {}", buildNameFile , e);
            return Optional.empty();
        }
        // Matching is case-insensitive. If the file holds several keys that differ only in case,
        // which one is returned depends on the iteration order of the Properties table.
        String lowerCasedPropertyKey = propertyKey.toLowerCase();
        for (Object key : properties.keySet()) {
            if (lowerCasedPropertyKey.equals(key.toString().toLowerCase())) {
                // The cast holds because Properties.load stores keys as strings.
                String value = properties.getProperty((String) key).trim();
                LOG.info("The buildName '{}' found in file '{}' under key '{}'", value, buildNameFile, key);
                return Optional.of(value);
            }
        }

        LOG.warn("The buildName not found in file '{}' under key '{}'", buildNameFile, propertyKey);
        return Optional.empty();
    }
}
