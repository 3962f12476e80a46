/*
 * Reads a JAR manifest file and returns the main-section attribute whose name matches the key,
 * ignoring case. The value is trimmed. A read error or a missing key yields empty, and both are
 * logged.
 */
package io.velradex.onpremise.agents.ftv.env.fileparser;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.jar.Manifest;

class ManifestFileParser implements BuildNameFileParser {
    protected static final Logger LOG = LogFactory.getLogger(ManifestFileParser.class);

    @Override
    public Optional<String> parseBuildName(File buildNameFile, String propertyKey) {
        Manifest manifest;
        // try-with-resources closes the stream on both the success path and the failure path.
        try (InputStream inputStream = Files.newInputStream(buildNameFile.toPath())) {
            manifest = new Manifest(inputStream);
        } catch (IOException e) {
            LOG.error("Could not read from manifest file: {}", buildNameFile , e);
            return Optional.empty();
        }

        // Both sides are lower-cased, so the key "Implementation-Version" matches a manifest
        // attribute "implementation-version". The first match found is returned.
        String lowerCasedPropertyKey = propertyKey.toLowerCase();
        for (Map.Entry<Object, Object> manifestEntry : manifest.getMainAttributes().entrySet()) {
            if (lowerCasedPropertyKey.equals(manifestEntry.getKey().toString().toLowerCase())) {
                // Only the main attributes are searched; per-entry sections of the manifest are
                // ignored.
                String value = manifestEntry.getValue().toString().trim();
                LOG.info("The buildName '{}' found in file '{}' under key '{}'", value, buildNameFile, manifestEntry.getKey());
                return Optional.of(value);
            }
        }

        LOG.warn("The buildName not found in file '{}' under key '{}'", buildNameFile, propertyKey);
        return Optional.empty();
    }
}
