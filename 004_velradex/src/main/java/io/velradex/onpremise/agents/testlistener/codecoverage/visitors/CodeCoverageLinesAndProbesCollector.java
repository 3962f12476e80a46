/*
 * Walks a method's instruction list once, editing it in place while recording per-label line
 * numbers, instruction-hash scopes and branch probes into collections inherited from
 * LinesAndProbesCollector. At each label carrying a line number it inserts a static call that
 * reports the file index and line. Before each plain instruction it inserts a fresh label that
 * probes attach to. Jumps and switches become probes between labels. Because nodes are inserted
 * during the loop, the index is advanced past each inserted node so that every original
 * instruction is visited exactly once.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.visitors;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.InsnList;
import io.velradex.dependencies.org.objectweb.asm.tree.JumpInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LabelNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LdcInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LookupSwitchInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.MethodInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.TableSwitchInsnNode;
import io.velradex.onpremise.agents.commons.instrument.types.Probe;
import io.velradex.onpremise.agents.commons.instrument.visitors.LinesAndProbesCollector;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static io.velradex.dependencies.org.objectweb.asm.Opcodes.INVOKESTATIC;
import static io.velradex.dependencies.org.objectweb.asm.Type.getInternalName;
import static io.velradex.dependencies.org.objectweb.asm.Type.getMethodDescriptor;
import static io.velradex.dependencies.org.objectweb.asm.Type.getType;
import static io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode.FIELD_INSN;
import static io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode.IINC_INSN;
import static io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode.INSN;
import static io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode.INT_INSN;
import static io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode.INVOKE_DYNAMIC_INSN;
import static io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode.JUMP_INSN;
import static io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode.LABEL;
import static io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode.LDC_INSN;
import static io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode.LOOKUPSWITCH_INSN;
import static io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode.METHOD_INSN;
import static io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode.MULTIANEWARRAY_INSN;
import static io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode.TABLESWITCH_INSN;
import static io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode.TYPE_INSN;
import static io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode.VAR_INSN;
import static io.velradex.onpremise.agents.commons.instrument.types.SignatureConstants.UNDEFINED_INDEX;
import static io.velradex.onpremise.agents.commons.instrument.visitors.InsnNodeClassifier.isMetaNode;

/**
 * Used for calculating the coverage and probes;
 */
public class CodeCoverageLinesAndProbesCollector extends LinesAndProbesCollector {


    /**
     * Passed as the first argument of every injected onLine call, ahead of the line number.
     */
    private final int fileIndx;

    public CodeCoverageLinesAndProbesCollector(int fileIndx, String methodName, InsnList methInstructions) {
        // The parent receives UNDEFINED_INDEX in its second slot, and the file index is kept only
        // in this class.
        super(methodName, UNDEFINED_INDEX, methInstructions);
        this.fileIndx = fileIndx;
    }

    @Override
    protected void classifyProbesAndCollectInsnHashes() {
        // Labels reached before any line-numbered label are recorded with line -1.
        int lastLine = -1;

        for (int i = 0; i < methodInstructions.size(); i++) {
            AbstractInsnNode node = methodInstructions.get(i);
            switch (node.getType()) {
                case LABEL:
                    // Gathers this label plus any labels in the meta-node run that follows, so all
                    // of them share one line and one hash scope.
                    Set<Label> labels = new HashSet<>(Collections.singleton(((LabelNode) node).getLabel()));
                    Integer value = explicitLineNumbers.get(((LabelNode) node).getLabel());
                    if (value != null) {
                        lastLine = value;
                        // The run is absorbed only when the first label has a line number; a later
                        // label in the run can override lastLine, and i++ keeps the index on the
                        // current node.
                        while (isMetaNode(node.getNext())) {
                            node = node.getNext();
                            if (node instanceof LabelNode) {
                                value = explicitLineNumbers.get(((LabelNode) node).getLabel());
                                if (value != null) {
                                    lastLine = value;
                                }
                                labels.add(((LabelNode) node).getLabel());
                            }
                            i++;
                        }
                        if (node.getNext() != null) {
                            methodInstructions.insert(node,
                                    new MethodInsnNode(INVOKESTATIC,
                                            getInternalName(ProbeCollector.class),
                                            "onLine",
                                            getMethodDescriptor(getType(void.class), getType(int.class), getType(int.class)),
                                            false));
                            methodInstructions.insert(node, new LdcInsnNode(lastLine));
                            methodInstructions.insert(node, new LdcInsnNode(fileIndx));
                            i += 3; // skip 3 instructions
                        }
                    }
                    // for each preceding label (might be more than 1)
                    for (Label currentLabel : labels) {
                        // Records the hash count at this point as the start of the label's hash
                        // scope, and marks the label as visited.
                        lineNumbers.put(currentLabel, lastLine);
                        hashScope.put(currentLabel, hashes.size());
                        visited.add(currentLabel);
                    }
                    break;
                case IINC_INSN:
                case VAR_INSN:

                    // Local-variable instructions add to the hash but get no probe label.
                    addInstructionHash(node, hashes);

                    break;
                case INSN:
                case INT_INSN:
                case TYPE_INSN:
                case LDC_INSN:
                    addInstructionHash(node, hashes);
                    // The label goes before the instruction, which shifts it to i+1, so the i++
                    // below plus the loop step lands on the next original node.
                    LabelNode newLabel = new LabelNode(new Label());
                    methodInstructions.insertBefore(node, newLabel); // probe
                    // connects
                    // with
                    // label,not
                    // with
                    // instruction
                    for (Label currLabel : visited) {
                        // Only the first inserted label after a visited label is recorded for it;
                        // later ones do not replace it.
                        if (!uninitialized.containsKey(currLabel)) {
                            uninitialized.put(currLabel, newLabel);
                        }
                    }
                    // skip the inserted label
                    i++;
                    break;
                case FIELD_INSN:
                case METHOD_INSN:
                case INVOKE_DYNAMIC_INSN:
                case MULTIANEWARRAY_INSN:
                    // These instructions are hashed without an inserted label.
                    addInstructionHash(node, hashes);
                    break;
                case JUMP_INSN:
                    JumpInsnNode jumpIns = (JumpInsnNode) node;
                    // don't add label to visited as they are not connected
                    // with probes by default
                    probes.add(new Probe(visited.contains(jumpIns.label.getLabel()),startLabels.get(node),jumpIns.label.getLabel()));
                    break;
                case TABLESWITCH_INSN:
                    TableSwitchInsnNode tableSwitchInsnNode = (TableSwitchInsnNode) node;
                    Label prevSwitchLabel = startLabels.get(node);
                    // handle each case instruction
                    for (Object o1 : tableSwitchInsnNode.labels) {
                        Label t = ((LabelNode) o1).getLabel();
                        probes.add(new Probe(false,prevSwitchLabel, t));
                        prevSwitchLabel = t;
                    }
                    // add default handler
                    probes.add(new Probe(false,prevSwitchLabel, tableSwitchInsnNode.dflt.getLabel()));
                    break;
                case LOOKUPSWITCH_INSN:
                    LookupSwitchInsnNode lookupSwitchInsnNode = (LookupSwitchInsnNode) node;
                    // Builds the same probe chain as the table switch, over the lookup switch's
                    // case labels in their listed order.
                    Label prevLabelSwitch = startLabels.get(node);
                    // add a probe for each case label and the previous one
                    for (Object o : lookupSwitchInsnNode.labels) {
                        Label t = ((LabelNode) o).getLabel();
                        probes.add(new Probe(false,prevLabelSwitch, t));
                        prevLabelSwitch = t;
                    }
                    // add default handler
                    probes.add(new Probe(false,prevLabelSwitch, lookupSwitchInsnNode.dflt.getLabel()));
                    break;
                // All other node kinds add no hash, label or probe.
                default:
                    break;
            }
        }
    }
}
