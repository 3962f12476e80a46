/*
 * Converts class names between dotted, slash-separated and hashtag-separated forms by replacing
 * single characters, and builds JVM type descriptors from slash-separated names; every method is
 * stateless.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import lombok.experimental.UtilityClass;

@UtilityClass
public class ClassNameConverter
{
    private static char DOT = '.';
    private static char HASHTAG = '#';
    private static char SLASH = '/';

    public static String hashtagToClassName(String hashTagSeparated)
    {
        return hashTagSeparated.replace(HASHTAG, DOT);
    }

    public static String hashtagToBinaryName(String hashTagSeparated)
    {
        return hashTagSeparated.replace(HASHTAG, SLASH);
    }

    public static String classToBinaryName(String className)
    {
        return className.replace(DOT, SLASH);
    }

    public static String binaryToClassName(String binaryName)
    {
        return binaryName.replace(SLASH, DOT);
    }

    /**
     * Wraps the name as an object type descriptor, e.g. java/lang/String becomes
     * Ljava/lang/String;.
     */
    public static String classBinaryNameToDescriptor(String binaryName)
    {
        return String.format("L%s;", binaryName);
    }

    /**
     * Builds the descriptor of a method that takes no arguments and returns that type, e.g. a/B
     * gives ()La/B;.
     */
    public static String classBinNameToMethodInsnDesc(String binaryName)
    {
        return String.format("()L%s;", binaryName);
    }

    /**
     * True for any name containing a slash, so a dotted name like a.B yields false.
     */
    public static boolean isInternalClassName(String className)
    {
        return className.indexOf(SLASH) != -1;
    }
}
