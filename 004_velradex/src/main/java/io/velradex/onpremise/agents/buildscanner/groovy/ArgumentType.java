/*
 * Wraps a Java type name and compares it loosely, so that a package-qualified name can match the
 * same simple name written without a package.
 */
package io.velradex.onpremise.agents.buildscanner.groovy;

import java.util.Objects;

import lombok.Getter;

@Getter
public class ArgumentType {
    private static final String DOT = ".";
    private String fullClassName;
    private String shortClassName;

    public ArgumentType(String classname) {
        fullClassName = classname;
        shortClassName = resolveShortClassname(classname);
    }

    public boolean isFullDifferentThanShort() {
        return !fullClassName.equals(shortClassName);
    }

    /**
     * Takes the text after the last dot, so "java.lang.String" gives "String", and a name with no
     * dot, such as "int", comes back unchanged.
     */
    private String resolveShortClassname(String classname) {
        int indexOfDot = classname.lastIndexOf(DOT);
        if (indexOfDot > -1) {
            return classname.substring(indexOfDot + 1);
        }
        return classname;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ArgumentType)) return false;
        ArgumentType that = (ArgumentType) o;

        // Full names decide only when both sides are qualified: "a.Foo" and "b.Foo" differ, but
        // "a.Foo" equals "Foo" by its short name.
        if (this.isFullDifferentThanShort() && that.isFullDifferentThanShort()) {
            return Objects.equals(fullClassName, that.getFullClassName());
        }

        return Objects.equals(shortClassName, that.getShortClassName());
    }

    @Override
    public int hashCode() {
        // Only the short name is shared by all equal instances
        return Objects.hash(shortClassName);
    }
}
