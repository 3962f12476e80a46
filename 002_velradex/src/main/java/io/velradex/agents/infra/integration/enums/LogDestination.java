/*
 * Defines the two log destinations, console and file, each carrying a lowercased JSON value, a
 * display name and a pom tag string.
 */
package io.velradex.agents.infra.integration.enums;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonValue;

public enum LogDestination {

    CONSOLE("console", "Console", "logToConsole"),
    FILE("file", "File", "logToFile");

    private final String jsonValue;
    private final String displayName;
    private final String pomTag;

    LogDestination(String json, String displayName, String pomTag){
        // Lowercasing here keeps the serialized value lowercase even if a constant is declared
        // with capitals.
        this.jsonValue = json.toLowerCase();
        this.pomTag = pomTag;
        this.displayName = displayName;
    }

    @JsonValue
    public String jsonValue() {
        return jsonValue;
    }

    public String getDisplayName() { return displayName; }

    public String getPomTag(){ return pomTag; }

}
