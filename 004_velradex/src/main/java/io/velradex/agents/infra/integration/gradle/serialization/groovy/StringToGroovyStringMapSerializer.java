/*
 * Each override returns one Groovy piece of the map line: '=[' to open, a quoted key joined to its
 * value by ': ', ', ' between entries, and ']' plus a newline to close.
 */
package io.velradex.agents.infra.integration.gradle.serialization.groovy;

import io.velradex.agents.infra.integration.gradle.serialization.StringToStringMapSerializer;

/**
 * A Map&lt;String, String&gt; property as a Groovy map literal: name=["key": "value", ...].
 */
public class StringToGroovyStringMapSerializer extends StringToStringMapSerializer {

    @Override
    protected String entryBeginning() {
        return "=[";
    }

    @Override
    protected String entryEnd() {
        return "]\n";
    }

    @Override
    protected String entryTemplate() {
        return QUOTE + "%s" + QUOTE + ": %s";
    }

    @Override
    protected String entriesSeparator() {
        return ", ";
    }

    @Override
    protected String emptyMapLiteral() {
        // An empty Groovy map needs '[:]', since a bare '[]' would be an empty list.
        return "=[:]\n";
    }
}
