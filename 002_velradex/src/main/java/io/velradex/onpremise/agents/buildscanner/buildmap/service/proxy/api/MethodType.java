/*
 * Kinds a method record can be tagged with.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api;

public enum MethodType {
    constructor, compilerGenerated, getterSetter, lambda;
}
