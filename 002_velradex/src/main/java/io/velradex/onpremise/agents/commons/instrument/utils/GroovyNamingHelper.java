package io.velradex.onpremise.agents.commons.instrument.utils;

/**
 * Groovy compiles a closure into an inner class named after its container, the enclosing method
 * and an index, e.g. "a.b.Foo$_run_closure1" (nested: "a.b.Foo$_run_closure1$_closure2").
 */
public class GroovyNamingHelper {
    /**
     * Regular expression of the separator between a container class and its closure classes ("$_").
     */
    public static final String CLASS_DELIMITER = "\\$_";

    /**
     * Group 1 keeps "_closure", and "$1" in the replacement restores it, so only the digits are
     * dropped. replaceAll strips every occurrence, nested closures included.
     */
    private static final String CLOSURE_INDEX_REGEX = "(_closure)\\d+";

    /**
     * "a.b.Foo$_run_closure1$_closure2" gives "a.b.Foo$_run_closure$_closure", so closures that
     * differ only by their generated index share one name.
     */
    public static String removeClosureIndex(String closureClassName) {
        return closureClassName.replaceAll(CLOSURE_INDEX_REGEX, "$1");
    }
}
