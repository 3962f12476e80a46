package io.velradex.agents.infra.integration.enums;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnore;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonValue;

/**
 * Holds the different levels of logs we support.
 * The jsonValue is used for to communicate with the user plugin and with the agent.
 * The displayName is used for presenting the user with the different options in the UI.
 *
 */
public enum LogLevel{

    /**
     * Declared from least to most verbose, so ordinal order follows verbosity.
     */
    OFF("off", "Off"),
    ERROR("error", "Error"),
    WARN("warn", "Warn"),
    INFO("info", "Info"),
    DEBUG("debug", "Debug"),
    TRACE("trace", "Trace");

    private final String jsonValue;
    private final String displayName;

    LogLevel(String json, String displayName){
        this.jsonValue = json.toLowerCase();
        this.displayName = displayName;
    }

    /**
     * Serialized as the lower-case value, such as "warn", rather than the constant name.
     */
    @JsonValue
    public String jsonValue() {
        return jsonValue;
    }

    /**
     * Excluded from JSON serialization.
     */
    @JsonIgnore
    public String getDisplayName() { return displayName; }
}
