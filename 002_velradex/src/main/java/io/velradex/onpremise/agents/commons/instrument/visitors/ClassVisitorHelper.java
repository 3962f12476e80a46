/*
 * Converts class names between slash-separated internal form and dotted form by swapping every
 * separator; other characters, such as '$', stay unchanged.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

public class ClassVisitorHelper {

    /**
     * "a/b/Foo" gives "a.b.Foo".
     */
    public static String slashToDot(String className) {
        return className.replace('/', '.');
    }

    /**
     * "a.b.Foo" gives "a/b/Foo".
     */
    public static String dotToSlash(String className) {
        return className.replace('.', '/');
    }
}
