/*
 * Contract for reading the build name stored under a key in a file, or empty if it is not found.
 */
package io.velradex.onpremise.agents.ftv.env.fileparser;

import java.io.File;
import java.util.Optional;

public interface BuildNameFileParser {
    Optional<String> parseBuildName(File buildNameFile, String key);
}
