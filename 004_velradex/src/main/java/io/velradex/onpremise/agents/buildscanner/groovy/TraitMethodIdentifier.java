/*
 * Compares trait method identities, where this side may carry one extra leading argument whose
 * short class name is "class". That argument is ignored when comparing. equals checks the class
 * name, then the method name, then the arguments through isArgumentsEquals.
 */
package io.velradex.onpremise.agents.buildscanner.groovy;

import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;

import java.util.List;
import java.util.Objects;

public class TraitMethodIdentifier extends MethodIdentifier {

    public TraitMethodIdentifier(MethodSignature methodSourceInfo) {
        super(methodSourceInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any MethodIdentifier is accepted, so a trait identifier can equal a plain one.
        if (!(o instanceof MethodIdentifier)) return false;
        MethodIdentifier that = (MethodIdentifier) o;
        return Objects.equals(getClassname(), that.getClassname()) &&
                Objects.equals(getMethodName(), that.getMethodName()) &&
                isArgumentsEquals(that);

    }

    /**
     * When this side has exactly one extra argument and the first is "class" (case-insensitive),
     * it is ignored while comparing; the list returned by getArgumentTypes keeps it.
     */
    private boolean isArgumentsEquals(MethodIdentifier that) {
        List<ArgumentType> argumentTypes = getArgumentTypes();
        // For example, this side [Class, String] and the other side [String] give a difference of
        // 1. The leading "Class" matches, so [String] is compared with [String] and the result is
        // equal.
        int difference = argumentTypes.size() - that.getArgumentTypes().size();
        // A difference of 1 means this list has at least one element, so get(0) always has an
        // element to read.
        if ((difference == 1) && isFirstArgumentClass(argumentTypes)) {
            return Objects.equals(argumentTypes.subList(1, argumentTypes.size()), that.getArgumentTypes());
        }

        // The whole lists are compared here, including the case where the other side is the one
        // with the extra argument.
        return Objects.equals(getArgumentTypes(), that.getArgumentTypes());

    }

    private boolean isFirstArgumentClass(List<ArgumentType> argumentTypes) {
        return argumentTypes.get(0).getShortClassName().equalsIgnoreCase("class");
    }

}
