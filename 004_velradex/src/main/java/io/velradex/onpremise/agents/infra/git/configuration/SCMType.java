package io.velradex.onpremise.agents.infra.git.configuration;

/**
 * The source control the scan reports on ('-scm' argument, 'sl.scm' property); 'git' when not given.
 */
public enum SCMType {
    git,
    none;

    /**
     * @return the type named by the value (case-insensitive), or null when no type has that name.
     */
    public static SCMType fromValue(String value) {
        // A null or unknown value gives null; ScmInputValidator then falls back to git with a
        // warning.
        for (SCMType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
