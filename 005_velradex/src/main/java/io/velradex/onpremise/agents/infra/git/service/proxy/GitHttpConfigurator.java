/*
 * Temporarily overrides six sl. HTTP settings with their sl.git. counterparts and saves the
 * replaced values in this instance. Calls must be paired: set, then restore. A second set before
 * restore would save the git values as the previous ones.
 */
package io.velradex.onpremise.agents.infra.git.service.proxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the git requests use their own HTTP settings: while they run, each 'sl.git.&lt;setting&gt;'
 * system property that is set replaces 'sl.&lt;setting&gt;'; restoreHttpProperties puts the previous
 * values back.
 */
public class GitHttpConfigurator {
    private static final String GIT_PREFIX = "sl.git.";
    private static final String PREFIX = "sl.";
    private static final String[] SETTINGS = {
            "connectionTimeoutMS", "readTimeoutMS", "readResponseTimeoutMS", "socketConnectionTimeoutMS",
            "httpMaxAttempts", "httpAttemptInterval"
    };

    /**
     * Keys are sl. property names; a null value means the property was unset before, so restore
     * clears it.
     */
    private final Map<String, String> replacedValues = new HashMap<>();

    public void setGitHttpProperties() {
        for (String setting : SETTINGS) {
            String gitValue = System.getProperty(GIT_PREFIX + setting);
            if (gitValue != null) {
                // For example, sl.git.readTimeoutMS=5000 with sl.readTimeoutMS unset stores null
                // here and sets sl.readTimeoutMS to 5000.
                replacedValues.put(PREFIX + setting, System.getProperty(PREFIX + setting));
                System.setProperty(PREFIX + setting, gitValue);
            }
        }
    }

    public void restoreHttpProperties() {
        for (Map.Entry<String, String> entry : replacedValues.entrySet()) {
            if (entry.getValue() == null) {
                System.clearProperty(entry.getKey());
            } else {
                System.setProperty(entry.getKey(), entry.getValue());
            }
        }
        // Emptying the map lets the next set start from the values then in effect.
        replacedValues.clear();
    }
}
