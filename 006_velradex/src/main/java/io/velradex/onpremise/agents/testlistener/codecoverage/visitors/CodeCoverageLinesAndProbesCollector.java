/*
 * Walks a method's ASM instruction list once and fills the state inherited from
 * LinesAndProbesCollector. It hashes ordinary instructions and records branch and switch probes.
 * It maps each label to a line number and a hash count. After every label that starts a source
 * line, it inserts a call to ProbeCollector.onLine with the file index and that line. Because
 * nodes are inserted while iterating, nextInstruction is captured before each insertion and index
 * is advanced by the number of inserted nodes. That keeps the growing size() bound aligned with
 * the original instructions.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.visitors;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.InsnList;
import io.velradex.dependencies.org.objectweb.asm.tree.JumpInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LabelNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LdcInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LookupSwitchInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.MethodInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.TableSwitchInsnNode;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.Probe;
import io.velradex.onpremise.agents.commons.instrument.types.SignatureConstants;
import io.velradex.onpremise.agents.commons.instrument.visitors.InsnNodeClassifier;
import io.velradex.onpremise.agents.commons.instrument.visitors.LinesAndProbesCollector;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CodeCoverageLinesAndProbesCollector extends LinesAndProbesCollector {
    private static final Logger LOG = LogFactory.getLogger(CodeCoverageLinesAndProbesCollector.class);

    /**
     * This is the file index from the class visitor, pushed as the first argument of every
     * inserted onLine call.
     */
    private final int fileIndx;

    public CodeCoverageLinesAndProbesCollector(int fileIndx, String methodName,
                                               InsnList methodInstructions) {
        // No method index is available here, so the undefined marker is passed. Only the file
        // index is tracked by this subclass.
        super(methodName, SignatureConstants.UNDEFINED_INDEX, methodInstructions);
        this.fileIndx = fileIndx;
    }

    @Override
    protected void classifyProbesAndCollectInsnHashes() {
        // Labels met before the first line-number label record -1 as their line.
        int lastLine = -1;
        AbstractInsnNode instruction;
        AbstractInsnNode nextInstruction = methodInstructions.getFirst();

        for (int index = 0; index < methodInstructions.size(); index++) {
            instruction = nextInstruction;

            // If the list ends before size() says it should, the walk stops early and the
            // collected state stays partial.
            if (instruction == null) {		// protection against NPE when a method has strange/empty byte code
                LOG.warn("CodeCoverageLinesAndProbesCollector.classifyProbesAndCollectInsnHashes class index:{}, method:{} - instruction is null at index: {} ", methodIndex, methodName, index);
                return;
            }

            nextInstruction = instruction.getNext();
            switch (instruction.getType()) {
                case AbstractInsnNode.INSN:
                case AbstractInsnNode.INT_INSN:
                case AbstractInsnNode.TYPE_INSN:
                case AbstractInsnNode.LDC_INSN: {
                    // Plain instructions are hashed, and then a fresh label is placed before each
                    // one. Every visited label not yet in uninitialized gets this label as its
                    // first following instruction point. index++ covers the one inserted node.
                    addInstructionHash(instruction, hashes);
                    // mark the position before this instruction with a new label and skip over it
                    LabelNode prior = new LabelNode(new Label());
                    methodInstructions.insertBefore(instruction, prior);
                    for (Label previous : visited) {
                        if (!uninitialized.containsKey(previous)) {
                            uninitialized.put(previous, prior);
                        }
                    }
                    index++;
                    break;
                }
                case AbstractInsnNode.VAR_INSN:
                case AbstractInsnNode.FIELD_INSN:
                case AbstractInsnNode.METHOD_INSN:
                case AbstractInsnNode.INVOKE_DYNAMIC_INSN:
                case AbstractInsnNode.IINC_INSN:
                case AbstractInsnNode.MULTIANEWARRAY_INSN: {
                    addInstructionHash(instruction, hashes);
                    break;
                }
                case AbstractInsnNode.JUMP_INSN: {
                    JumpInsnNode jumpNode = (JumpInsnNode) instruction;
                    // The flag is true when the jump target was already visited, meaning a
                    // backward jump such as a loop back edge. The probe runs from this jump's
                    // start label to its target.
                    probes.add(new Probe(visited.contains(jumpNode.label.getLabel()),
                            startLabels.get(instruction),
                            jumpNode.label.getLabel()));
                    break;
                }
                case AbstractInsnNode.LABEL: {
                    LabelNode labelNode = (LabelNode) instruction;
                    // All labels folded into this step share the line finally held in lastLine.
                    Set<Label> labels = new HashSet<>(Collections.singleton(labelNode.getLabel()));
                    Integer value = explicitLineNumbers.get(labelNode.getLabel());
                    if (value != null) {
                        lastLine = value;
                        while (InsnNodeClassifier.isMetaNode(instruction.getNext())) {
                            instruction = instruction.getNext();
                            if (instruction instanceof LabelNode) {
                                LabelNode nestedLabelNode = (LabelNode) instruction;
                                value = explicitLineNumbers.get(nestedLabelNode.getLabel());
                                if (value != null) {
                                    lastLine = value;
                                }
                                labels.add(nestedLabelNode.getLabel());
                            }
                            index++;
                            nextInstruction = instruction.getNext();
                        }

                        // no line call is inserted when the meta nodes end the method
                        if (instruction.getNext() != null) {
                            String collectorClassName = Type.getInternalName(ProbeCollector.class);
                            // Each insert places its node directly after instruction, so inserting
                            // onLine, then lastLine, then fileIndx leaves fileIndx, lastLine,
                            // onLine in order. That order matches the static call's (int, int)
                            // arguments.
                            methodInstructions.insert(instruction,
                                    new MethodInsnNode(Opcodes.INVOKESTATIC,
                                            collectorClassName,
                                            "onLine",
                                            Type.getMethodDescriptor(Type.getType(void.class), Type.getType(int.class), Type.getType(int.class)),
                                            false));
                            methodInstructions.insert(instruction,
                                    new LdcInsnNode(lastLine));
                            methodInstructions.insert(instruction,
                                    new LdcInsnNode(fileIndx));
                            // The count is three, one for each node inserted above, and
                            // nextInstruction already points past them.
                            index += 3;
                        }
                    }
                    for (Label label : labels) {
                        lineNumbers.put(label, lastLine);
                        // hashScope stores how many instructions were hashed before this label,
                        // for example 4 if four hashed instructions precede it.
                        hashScope.put(label, hashes.size());
                        // Marking the label visited lets later jumps detect backward targets and
                        // lets later plain instructions fill uninitialized for it.
                        visited.add(label);
                    }
                    break;
                }
                case AbstractInsnNode.TABLESWITCH_INSN: {
                    TableSwitchInsnNode tableSwitchNode = (TableSwitchInsnNode) instruction;
                    Label previousTable = startLabels.get(instruction);
                    // Probes are chained from target to target: cases A and B with default D give
                    // the probes start→A, A→B and B→D. All of them are flagged false, whatever has
                    // been visited.
                    for (Object node : tableSwitchNode.labels) {
                        Label target = ((LabelNode) node).getLabel();
                        probes.add(new Probe(
                                false,
                                previousTable,
                                target));
                        previousTable = target;
                    }
                    probes.add(new Probe(
                            false,
                            previousTable,
                            tableSwitchNode.dflt.getLabel()));
                    break;
                }
                case AbstractInsnNode.LOOKUPSWITCH_INSN: {
                    LookupSwitchInsnNode lookupSwitchNode = (LookupSwitchInsnNode) instruction;
                    Label previousLookup = startLabels.get(instruction);
                    // This uses the same chaining as the table switch, in the order of the key
                    // labels and ending with the default target.
                    for (Object node : lookupSwitchNode.labels) {
                        Label target = ((LabelNode) node).getLabel();
                        probes.add(new Probe(
                                false,
                                previousLookup,
                                target));
                        previousLookup = target;
                    }
                    probes.add(new Probe(
                            false,
                            previousLookup,
                            lookupSwitchNode.dflt.getLabel()));
                    break;
                }
            }
        }
    }
}
