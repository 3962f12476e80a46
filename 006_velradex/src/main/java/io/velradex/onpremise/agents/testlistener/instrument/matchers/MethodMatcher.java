/*
 * Base for matchers that compare a method against one fixed name and descriptor, plus optional
 * access flags, generic signature and exception list. Subclasses pass these values through a
 * constructor and implement createConcreteVisitor. createMethodVisitor runs isMatch first and
 * builds a visitor only when every configured part agrees, otherwise returning null.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

import java.util.Arrays;

public abstract class MethodMatcher extends MatchMethodVisitorCreator {

    private int access;
    private String descriptor;
    private String methodName;
    private String signature;
    private String[] exceptions;
    /**
     * -1 marks that access flags are not compared. The three shorter constructors all use it.
     */
    private static final int UNSPECIFIED_ACCESS = -1;

    public MethodMatcher(String methodName, String descriptor) {
        this(UNSPECIFIED_ACCESS, methodName, descriptor, null, null);
    }

    public MethodMatcher(String methodName, String descriptor, String signature) {
        this(UNSPECIFIED_ACCESS, methodName, descriptor, signature, null);
    }

    public MethodMatcher(String methodName, String descriptor, String[] exceptions) {
        this(UNSPECIFIED_ACCESS, methodName, descriptor, null, exceptions);
    }

    /**
     * methodName and descriptor must be non-null, because isMatch calls equals on them. A null
     * signature or exceptions means that part is not compared.
     */
    public MethodMatcher(int access, String methodName, String descriptor, String signature, String[] exceptions) {
        this.access = access;
        this.descriptor = descriptor;
        this.methodName = methodName;
        this.signature = signature;
        this.exceptions = exceptions;
    }

    protected boolean isMatch(int access, String methodName, String descriptor, String signature, String[] exceptions, String className){
        // Access is compared as a whole int, so an extra flag such as final on the incoming method
        // makes it fail.
        if(this.access != UNSPECIFIED_ACCESS && this.access != access) {
            return false;
        }
        if(!this.methodName.equals(methodName)) {
            return false;
        }
        if(!this.descriptor.equals(descriptor)) {
            return false;
        }
        // Once a signature is stored, an incoming null signature fails the match.
        if(this.signature != null && !this.signature.equals(signature)) {
            return false;
        }
        if(this.exceptions != null) {
            // Arrays are compared by their string forms, so order matters: [A, B] differs from [B,
            // A]. An incoming null array prints as "null" and fails against any stored array,
            // including an empty one, which prints as "[]".
            String exceptionsAsString = Arrays.toString(this.exceptions);
            String exceptionsFromParametersAsString = Arrays.toString(exceptions);
            if(!exceptionsAsString.equals(exceptionsFromParametersAsString)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public MethodVisitor createMethodVisitor(
            int access, String methodName, String descriptor, String signature,String[] exceptions, MethodVisitor mv, String className){
        if(isMatch(access, methodName, descriptor, signature, exceptions, className)) {
            return createConcreteVisitor(access, methodName, descriptor, mv, className);
        }
        return null;
    }

    protected abstract MethodVisitor createConcreteVisitor(
            int access, String methodName, String descriptor, MethodVisitor mv, String className);
}
