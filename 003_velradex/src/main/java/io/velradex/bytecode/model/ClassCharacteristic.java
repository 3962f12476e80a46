package io.velradex.bytecode.model;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

/**
 * A class to generate: access flags, binary name, superclass (null meaning java.lang.Object) and
 * the interfaces it implements.
 */
@Getter
@Builder
public class ClassCharacteristic {
    /**
     * ClassGenerator adds ACC_SUPER to these flags.
     */
    private final int accessFlag;
    private final String name;
    private final String superName;
    /**
     * Added one at a time through the builder. The list is empty when none are added.
     */
    @Singular
    private final List<String> ifaces;
}
