package io.velradex.onpremise.agents.commons.instrument.utils;

/**
 * Describes a class loader for log lines.
 */
public class ClassLoaderPrinter {

    /**
     * @return e.g. "classLoader: 'sun.misc.Launcher$AppClassLoader@18b4aac2'", or the bootstrap
     * loader for null
     */
    public static String toString(ClassLoader classLoader) {
        if (classLoader == null) {
            return "classLoader: 'bootstrap'";
        }
        // Uses the identity hash rather than hashCode or toString, so two loaders of the same
        // class print differently, e.g. "...AppClassLoader@18b4aac2".
        return String.format("classLoader: '%s@%s'", classLoader.getClass().getName(), Integer.toHexString(System.identityHashCode(classLoader)));
    }
}
