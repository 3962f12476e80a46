/*
 * Names four kinds of method: constructor, compiler-generated, getter or setter, and lambda.
 */
package io.velradex.javaBuildAgent.entity;

public enum MethodType {
    constructor,
    compilerGenerated,
    getterSetter,
    lambda
}
