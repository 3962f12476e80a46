/*
 * Writes a LogDestination as one raw Gradle DSL assignment that turns on console or file logging,
 * with Groovy or Kotlin property names chosen by the factory. It follows the same
 * lookup-then-raw-write flow as the ExecutionType serializer.
 */
package io.velradex.agents.infra.integration.gradle.serialization;

import io.velradex.agents.infra.integration.enums.LogDestination;
import io.velradex.dependencies.com.fasterxml.jackson.core.JsonGenerator;
import io.velradex.dependencies.com.fasterxml.jackson.databind.SerializerProvider;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LogDestinationSerializer extends StdSerializer<LogDestination> {

    private final Map<LogDestination, String> logDestinationAssignments;

    private LogDestinationSerializer(Map<LogDestination, String> logDestinationAssignments) {
        super(LogDestination.class);
        this.logDestinationAssignments = logDestinationAssignments;
    }

    @Override
    public void serialize(LogDestination value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Any constant without an entry produces an empty raw value, so only CONSOLE and FILE emit
        // anything.
        if (!logDestinationAssignments.containsKey(value)) {
            gen.writeRawValue("");
            return;
        }
        gen.writeRawValue(logDestinationAssignments.get(value) + "\n");
    }

    public static LogDestinationSerializer forGroovy() {
        return new LogDestinationSerializer(logDestinationToGroovyAssignment());
    }

    public static LogDestinationSerializer forKotlin() {
        return new LogDestinationSerializer(logDestinationToKotlinAssignment());
    }

    private static Map<LogDestination, String> logDestinationToGroovyAssignment() {
        Map<LogDestination, String> mapping = new HashMap<>();
        // Each destination only turns its own flag on; no line sets the other flag to false.
        mapping.put(LogDestination.CONSOLE, "logToConsole=true");
        mapping.put(LogDestination.FILE, "logToFile=true");
        return mapping;
    }

    private static Map<LogDestination, String> logDestinationToKotlinAssignment() {
        Map<LogDestination, String> mapping = new HashMap<>();
        // Kotlin names carry the is prefix; for example, FILE becomes isLogToFile=true.
        mapping.put(LogDestination.CONSOLE, "isLogToConsole=true");
        mapping.put(LogDestination.FILE, "isLogToFile=true");
        return mapping;
    }
}
