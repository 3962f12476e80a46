package io.velradex.onpremise.agents.commons.instrument.types;

import lombok.AllArgsConstructor;
import lombok.Data;

import io.velradex.dependencies.org.objectweb.asm.Label;

/**
 * A control-flow edge of a method: from the block that starts at 'source' to the block at 'target'.
 */
@Data
@AllArgsConstructor
public class Probe {
    /**
     * True when the target was already seen when the edge was met, i.e. a backward jump (a loop).
     */
    private boolean backwardJump;
    /**
     * ASM labels of block starts. For switch probes, source is the previous case target rather
     * than the switch's block.
     */
    private Label source;
    private Label target;
}
