/*
 * Unchecked exception raised when instrumenting a method fails. It keeps the class and method
 * name, and its message names the visitor step that failed.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.visitors;

import lombok.Getter;

public class MethodVisitorException extends RuntimeException{
    @Getter
    private final String className;
    @Getter
    private final String methodName;

    public MethodVisitorException(String className, String methodName, String visitorScope, Exception cause) {
        super(String.format("Instrumentation of method '%s', class '%s' failed with exception in '%s'", methodName, className, visitorScope), cause);
        this.className = className;
        this.methodName = methodName;
    }

    /**
     * Joins the two names with a dot, e.g. class `Foo` and method `bar` give `Foo.bar`.
     */
    public String getClassMethodName(){
        return className  + "." + methodName;
    }
}
