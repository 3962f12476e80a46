/*
 * Turns an ExecutionType into raw Gradle DSL assignment lines for either dialect, depending on
 * which factory built the serializer. Each factory builds a fixed enum-to-text map once, and
 * serialize looks the value up and writes that text unquoted with a trailing newline.
 */
package io.velradex.agents.infra.integration.gradle.serialization;

import io.velradex.agents.infra.integration.enums.ExecutionType;
import io.velradex.dependencies.com.fasterxml.jackson.core.JsonGenerator;
import io.velradex.dependencies.com.fasterxml.jackson.databind.SerializerProvider;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializes an ExecutionType to assignment instructions for the Gradle build script in the Groovy or Kotlin DSL.
 */

public class ExecutionTypeSerializer extends StdSerializer<ExecutionType> {

    private final Map<ExecutionType, String> executionTypeStringMap;

    private ExecutionTypeSerializer(Map<ExecutionType, String> executionTypeStringMap) {
        super(ExecutionType.class);
        this.executionTypeStringMap = executionTypeStringMap;
    }

    @Override
    public void serialize(ExecutionType value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // An enum constant without an entry in the map writes an empty raw value instead of
        // failing.
        if (!executionTypeStringMap.containsKey(value)) {
            gen.writeRawValue("");
            return;
        }
        // writeRawValue skips JSON quoting so the assignment lands as DSL code, and the newline
        // keeps whatever follows on its own line.
        gen.writeRawValue(executionTypeStringMap.get(value) + "\n");
    }

    public static ExecutionTypeSerializer forGroovy() {
        return new ExecutionTypeSerializer(executionTypeToGroovyAssignment());
    }

    public static ExecutionTypeSerializer forKotlin() {
        return new ExecutionTypeSerializer(executionTypeToKotlinAssignment());
    }

    private static Map<ExecutionType, String> executionTypeToGroovyAssignment() {
        Map<ExecutionType, String> mapping = new HashMap<>();
        // FULL sets both flags to false, which gives two lines: runScanOnly=false and
        // runTestOnly=false. The other two types each set only their own flag, to true.
        mapping.put(ExecutionType.FULL, groovyScanOnly(false) + "\n" + groovyTestOnly(false));
        mapping.put(ExecutionType.SCAN_ONLY, groovyScanOnly(true));
        mapping.put(ExecutionType.TESTS_ONLY, groovyTestOnly(true));
        return mapping;
    }

    private static Map<ExecutionType, String> executionTypeToKotlinAssignment() {
        Map<ExecutionType, String> mapping = new HashMap<>();
        // This has the same layout as the Groovy map but uses Kotlin's is-prefixed property names;
        // for example, TESTS_ONLY gives isRunTestOnly=true.
        mapping.put(ExecutionType.FULL, kotlinScanOnly(false) + "\n" + kotlinTestOnly(false));
        mapping.put(ExecutionType.SCAN_ONLY, kotlinScanOnly(true));
        mapping.put(ExecutionType.TESTS_ONLY, kotlinTestOnly(true));
        return mapping;
    }

    private static String groovyScanOnly(boolean setting) {
        return "runScanOnly=" + setting;
    }

    private static String groovyTestOnly(boolean setting) {
        return "runTestOnly=" + setting;
    }

    private static String kotlinScanOnly(boolean setting) {
        return "isRunScanOnly=" + setting;
    }

    private static String kotlinTestOnly(boolean setting) {
        return "isRunTestOnly=" + setting;
    }

}
