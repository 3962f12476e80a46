package io.velradex.onpremise.agents.commons.instrument.utils;

/**
 * Builds the id of a source line, shared by the build mapping and the line footprints.
 */
public class LineNamingHelper {

    /**
     * @param fileName the class (internal name) the line belongs to, e.g. "a/b/Foo"
     * @return e.g. "a/b/Foo:12"
     */
    public String createUniqueId(String fileName, int lineNumber) {
        // The build mapping and the footprints match lines by this exact string, so its format
        // must stay the same for both.
        return fileName + ":" + lineNumber;
    }
}
