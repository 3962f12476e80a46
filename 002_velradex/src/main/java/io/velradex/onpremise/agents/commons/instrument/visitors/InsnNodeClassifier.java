package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode;

public class InsnNodeClassifier {

    /**
     * Labels, line numbers and frames carry no executable code; null is not a meta node.
     */
    public static boolean isMetaNode(AbstractInsnNode node) {
        if (node == null) {
            return false;
        }
        // Only these three types count. Every other node, even a NOP, is treated as code.
        int type = node.getType();
        return type == AbstractInsnNode.LABEL || type == AbstractInsnNode.LINE || type == AbstractInsnNode.FRAME;
    }
}
