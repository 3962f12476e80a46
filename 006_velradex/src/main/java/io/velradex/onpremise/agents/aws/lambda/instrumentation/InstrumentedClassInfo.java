/*
 * Holds a class's binary name and derives its class name through ClassNameConverter on first
 * request, then caches the result. Instances come only from createByBinaryName, which returns null
 * for a null name.
 */
package io.velradex.onpremise.agents.aws.lambda.instrumentation;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Data
class InstrumentedClassInfo {
    private static final char DOT_SEPARATOR = '.';
    private static final char SLASH_SEPARATOR = '/';

    private String binaryName;

    // Lazy value so don't access directly - use getClassName()
    private String className;

    String getClassName() {
        // Lazy initialization
        if (className == null && binaryName != null) {
            // Computed on the first call and cached. With a null binary name, the result stays
            // null.
            className = ClassNameConverter.binaryToClassName(binaryName);
        }
        return className;
    }

    static InstrumentedClassInfo createByBinaryName(String binaryName) {
        return (binaryName != null) ? new InstrumentedClassInfo(binaryName, null) : null;
    }
}
