package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import io.velradex.dependencies.org.slf4j.Logger;

import lombok.experimental.UtilityClass;

/**
 * Typed reads of system properties (through {@link CIProps}, so CI names apply when active). A
 * missing, empty or unparsable value gives the default.
 */
@UtilityClass
public class SystemPropertiesHelper {

    private static final Logger LOG = LogFactory.getLogger(SystemPropertiesHelper.class);

    public static String getProperty(String name) {
        return CIProps.getProperty(name);
    }

    /**
     * Null when the property is missing or empty.
     */
    public static String getStrProperty(String name) {
        return getStrProperty(name, null);
    }

    public static String getStrProperty(String name, String defaultValue) {
        String value = getProperty(name);
        return isEmpty(value) ? defaultValue : value;
    }

    /**
     * The value if the property is set, even to an empty string; null otherwise.
     */
    public static String getStrPropertyIfExists(String name) {
        // Unlike getStrProperty, an empty or blank value comes back as is.
        return getProperty(name);
    }

    public static boolean getBoolProperty(String name) {
        return getBoolProperty(name, false);
    }

    /**
     * "true" in any case gives true, any other value false.
     */
    public static boolean getBoolProperty(String name, boolean defaultValue) {
        Boolean value = getBoolObjectProperty(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Null when the property is missing or empty.
     */
    public static Boolean getBoolObjectProperty(String name) {
        String value = getProperty(name);
        // Boolean.valueOf is true only for "true" in any case, so " yes " gives false, not null or
        // the default.
        return isEmpty(value) ? null : Boolean.valueOf(value.trim());
    }

    public static int getIntProperty(String name, int defaultValue) {
        Integer value = getIntObjectProperty(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Null when the property is missing, empty or not a number.
     */
    public static Integer getIntObjectProperty(String name) {
        String value = getProperty(name);
        if (isEmpty(value)) {
            return null;
        }
        try {
            // Trimmed first, so " 42 " gives 42. "4.2" or a number beyond int range is logged and
            // gives null.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            LOG.warn("Property '{}' has a non-numeric value '{}', ignored", name, value);
            return null;
        }
    }

    /**
     * Sets the property to the value's string form; a null value clears it.
     */
    public static void setProperty(String name, Object value) {
        if (value == null) {
            System.clearProperty(CIProps.convertToCIPropertyIfRelevant(name));
        } else {
            CIProps.setProperty(name, String.valueOf(value));
        }
    }

    private static boolean isEmpty(String value) {
        // Blank counts as empty, so "   " yields the default.
        return value == null || value.trim().isEmpty();
    }
}
