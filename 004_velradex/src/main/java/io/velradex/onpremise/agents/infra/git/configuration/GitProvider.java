package io.velradex.onpremise.agents.infra.git.configuration;

/**
 * The hosting product of the git repository ('-scmProvider' argument, 'sl.scm.provider' property);
 * github when not given.
 */
public enum GitProvider {
    /**
     * fromValue matches these names case-insensitively, so renaming a constant changes the
     * accepted input.
     */
    github,
    bitbucket,
    gitlab;

    /**
     * @return the provider named by the value (case-insensitive), or null when no provider has that name.
     */
    public static GitProvider fromValue(String value) {
        // A null value matches no constant, since equalsIgnoreCase(null) is false, and gives null.
        for (GitProvider provider : values()) {
            if (provider.name().equalsIgnoreCase(value)) {
                return provider;
            }
        }
        return null;
    }
}
