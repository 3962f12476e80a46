/*
 * Exposes one shared constant: the ASM API level, ASM9, from the relocated ASM library.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.dependencies.org.objectweb.asm.Opcodes;

import lombok.experimental.UtilityClass;

@UtilityClass
public class AsmConstants
{
    public static final int ASM_VERSION = Opcodes.ASM9;
}
