/*
 * Contract for rewriting one class file's bytes, given its path relative to its input root.
 */
package io.velradex.onpremise.agents.android.instrumentation.bytecode;

import java.nio.file.Path;

public interface BytecodeTransformer {

    byte[] transform(Path relativePath, byte[] bytes);

}
