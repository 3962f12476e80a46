/*
 * Placeholder parser for XML locations that only logs a warning.
 */
package io.velradex.onpremise.agents.ftv.env.fileparser;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.util.Optional;

class XmlFileParser implements BuildNameFileParser {
    protected static final Logger LOG = LogFactory.getLogger(BuildNameFileParser.class);

    @Override
    public Optional<String> parseBuildName(File buildNameFile, String propertyKey) {
        LOG.warn("BuildNameParser of type XmlFileParser is not currently supported");
        return Optional.empty();
    }
}
