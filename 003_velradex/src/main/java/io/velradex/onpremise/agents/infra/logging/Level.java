package io.velradex.onpremise.agents.infra.logging;

/**
 * Agent log levels, from the most verbose (ALL) to none (OFF).
 */
public enum Level {
    ALL,
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    OFF;

    public String getName() {
        return name();
    }

    /**
     * True when a message of this level is written under the given threshold; nothing is written
     * at OFF.
     */
    public boolean enabledAt(Level threshold) {
        // This relies on declaration order: at threshold INFO (3), WARN (4) is enabled and DEBUG
        // (2) is not. Reordering the constants changes every check.
        return this != OFF && threshold != OFF && ordinal() >= threshold.ordinal();
    }

    /**
     * The level of the given name, ignoring case and surrounding spaces; null for an unknown name.
     */
    public static Level get(String name) {
        if (name == null) {
            return null;
        }
        for (Level level : values()) {
            if (level.name().equalsIgnoreCase(name.trim())) {
                return level;
            }
        }
        return null;
    }
}
