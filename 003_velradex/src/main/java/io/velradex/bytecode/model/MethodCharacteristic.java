package io.velradex.bytecode.model;

/**
 * Selects the methods a transformation applies to.
 */
@FunctionalInterface
public interface MethodCharacteristic {

    /**
     * Matches every method with code; ClassTransformer already passes abstract and native methods
     * through without asking.
     */
    MethodCharacteristic ANY_METHOD = method -> true;

    boolean matches(SpecificMethod method);
}
