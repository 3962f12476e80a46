package io.velradex.onpremise.agents.infra.configuration;

import java.util.Properties;

import lombok.experimental.UtilityClass;

/**
 * Selects the agent's own system properties: those named "sl.*".
 */
@UtilityClass
public class SLPropertiesFilter {

    public static final String SL_PREFIX = "sl.";
    public static final String FEATURES_PREFIX = SL_PREFIX + "featuresData.";

    /**
     * A null name gives false.
     */
    public static boolean isSlProperty(String name) {
        return name != null && name.startsWith(SL_PREFIX);
    }

    /**
     * A copy of every "sl.*" system property.
     */
    public static Properties getAll() {
        return getByPrefix(SL_PREFIX);
    }

    /**
     * A copy of every "sl.featuresData.*" system property.
     */
    public static Properties getFeaturesProps() {
        return getByPrefix(FEATURES_PREFIX);
    }

    private static Properties getByPrefix(String prefix) {
        Properties systemProps = System.getProperties();
        Properties result = new Properties();
        // stringPropertyNames skips entries whose key or value is not a String. The result is a
        // new object, so changing it leaves the system properties alone.
        for (String name : systemProps.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                result.setProperty(name, systemProps.getProperty(name));
            }
        }
        return result;
    }
}
