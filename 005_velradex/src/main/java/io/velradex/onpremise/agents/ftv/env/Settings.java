package io.velradex.onpremise.agents.ftv.env;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

/**
 * One named source of settings (args, system properties, environment, defaults...): key to value.
 */
@Getter
public class Settings {

    private final String name;
    private final Map<String, String> source;

    public Settings(String name) {
        this(name, new HashMap<>());
    }

    public Settings(String name, Map<String, String> source) {
        this.name = name;
        // Kept as given, not copied, so later changes to the map show in getValue.
        this.source = source;
    }

    /**
     * @return the value of the key in this source, null when it has none
     */
    public String getValue(String key) {
        // A key present with a null value also gives null.
        return source.get(key);
    }
}
