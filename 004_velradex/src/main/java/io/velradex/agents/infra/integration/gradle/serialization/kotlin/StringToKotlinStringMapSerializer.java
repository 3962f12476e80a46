/*
 * Each override returns one Kotlin piece of the map line: '=mapOf(' to open, a quoted key paired
 * with its value by 'to', ', ' between pairs, and ')' plus a newline to close.
 */
package io.velradex.agents.infra.integration.gradle.serialization.kotlin;

import io.velradex.agents.infra.integration.gradle.serialization.StringToStringMapSerializer;

/**
 * A Map&lt;String, String&gt; property as a Kotlin map: name=mapOf("key" to "value", ...).
 */
public class StringToKotlinStringMapSerializer extends StringToStringMapSerializer {

    @Override
    protected String entryBeginning() {
        return "=mapOf(";
    }

    @Override
    protected String entryEnd() {
        return ")\n";
    }

    @Override
    protected String entryTemplate() {
        return QUOTE + "%s" + QUOTE + " to %s";
    }

    @Override
    protected String entriesSeparator() {
        return ", ";
    }

    @Override
    protected String emptyMapLiteral() {
        // With no entries the call is still written, as '=mapOf()'.
        return "=mapOf()\n";
    }
}
