package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.onpremise.agents.commons.instrument.types.LineSignature;
import io.velradex.onpremise.agents.commons.instrument.types.Probe;
import io.velradex.onpremise.agents.commons.instrument.utils.HashingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.tree.AbstractInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.InsnList;
import io.velradex.dependencies.org.objectweb.asm.tree.JumpInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LabelNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LineNumberNode;
import io.velradex.dependencies.org.objectweb.asm.tree.LookupSwitchInsnNode;
import io.velradex.dependencies.org.objectweb.asm.tree.TableSwitchInsnNode;
import io.velradex.dependencies.org.objectweb.asm.util.Textifier;
import io.velradex.dependencies.org.objectweb.asm.util.TraceMethodVisitor;

/**
 * Walks the instructions of one method and collects its executable lines (a line signature per
 * source line, hashed from the text of the instructions compiled from that line) and its
 * control-flow probes. Subclasses may change the walk (e.g. to insert line hit calls) as long as
 * they keep filling the same tables.
 */
public class LinesAndProbesCollector {

    protected final String methodName;
    protected final int methodIndex;
    protected final InsnList methodInstructions;

    /**
     * Text of each hashed instruction, in walk order.
     */
    protected final List<String> hashes = new ArrayList<>();
    /**
     * Labels already passed by the walk.
     */
    protected final Set<Label> visited = new HashSet<>();
    /**
     * Labels mapped to the label node inserted before the first instruction that follows them.
     */
    protected final Map<Label, LabelNode> uninitialized = new HashMap<>();
    /**
     * Each instruction mapped to the label of the block it belongs to.
     */
    protected final Map<AbstractInsnNode, Label> startLabels = new HashMap<>();
    /**
     * Labels that start a source line (line number table).
     */
    protected final Map<Label, Integer> explicitLineNumbers = new HashMap<>();
    /**
     * Every label passed by the walk mapped to the line in force there (-1 before the first line).
     */
    protected final Map<Label, Integer> lineNumbers = new LinkedHashMap<>();
    /**
     * Every label passed by the walk mapped to the number of instruction hashes before it.
     */
    protected final Map<Label, Integer> hashScope = new HashMap<>();
    protected final List<Probe> probes = new ArrayList<>();

    private final List<LineSignature> lines = new ArrayList<>();
    private final Textifier textifier = new Textifier();
    private final TraceMethodVisitor tracer = new TraceMethodVisitor(textifier);

    public LinesAndProbesCollector(String methodName, int methodIndex, InsnList methodInstructions) {
        this.methodName = methodName;
        this.methodIndex = methodIndex;
        this.methodInstructions = methodInstructions;
    }

    /**
     * The order is required. The walk needs startLabels and explicitLineNumbers from the first
     * pass, and buildLines needs the walk's tables. Call this once: every table is appended to, so
     * a second call duplicates probes, hashes and lines.
     */
    public void collect() {
        collectLineNumbersAndStartLabels();
        classifyProbesAndCollectInsnHashes();
        buildLines();
    }

    public List<LineSignature> getLines() {
        return lines;
    }

    public List<Probe> getProbes() {
        return probes;
    }

    private void collectLineNumbersAndStartLabels() {
        Label currentLabel = null;
        // Every node, labels included, maps to the last label at or before it. Nodes before the
        // first label map to null.
        for (AbstractInsnNode node = methodInstructions.getFirst(); node != null; node = node.getNext()) {
            if (node instanceof LabelNode) {
                currentLabel = ((LabelNode) node).getLabel();
            } else if (node instanceof LineNumberNode) {
                LineNumberNode lineNode = (LineNumberNode) node;
                // Keyed by the line's start label, so the walk can pick the line up when it
                // reaches that label. A later entry for the same label overwrites an earlier one.
                explicitLineNumbers.put(lineNode.start.getLabel(), lineNode.line);
            }
            startLabels.put(node, currentLabel);
        }
    }

    /**
     * Fills hashes, lineNumbers, hashScope and probes without changing the instructions.
     */
    protected void classifyProbesAndCollectInsnHashes() {
        // Stays -1 until the first label with a line number. Labels seen before then are recorded,
        // but buildLines skips them.
        int lastLine = -1;
        for (AbstractInsnNode instruction = methodInstructions.getFirst(); instruction != null; instruction = instruction.getNext()) {
            switch (instruction.getType()) {
                case AbstractInsnNode.LABEL: {
                    Label label = ((LabelNode) instruction).getLabel();
                    Integer value = explicitLineNumbers.get(label);
                    if (value != null) {
                        lastLine = value;
                    }
                    // A label with no line number of its own inherits the previous one. Code of
                    // one line that is split by jump targets therefore still hashes under that
                    // line.
                    lineNumbers.put(label, lastLine);
                    // Index of the first hash after this label, i.e. where its range starts in
                    // buildLines.
                    hashScope.put(label, hashes.size());
                    visited.add(label);
                    break;
                }
                // Line numbers and frames add no hash, so neither affects a line's hash.
                case AbstractInsnNode.LINE:
                case AbstractInsnNode.FRAME:
                    break;
                case AbstractInsnNode.JUMP_INSN: {
                    Label target = ((JumpInsnNode) instruction).label.getLabel();
                    // The jump is backward when the walk already passed its target, e.g. a loop
                    // jumping back to its condition. The source is null for a jump that comes
                    // before any label.
                    probes.add(new Probe(visited.contains(target), startLabels.get(instruction), target));
                    // Jumps and switches are hashed like any other code node.
                    addInstructionHash(instruction, hashes);
                    break;
                }
                case AbstractInsnNode.TABLESWITCH_INSN: {
                    TableSwitchInsnNode tableSwitch = (TableSwitchInsnNode) instruction;
                    addSwitchProbes(startLabels.get(instruction), tableSwitch.labels, tableSwitch.dflt);
                    addInstructionHash(instruction, hashes);
                    break;
                }
                case AbstractInsnNode.LOOKUPSWITCH_INSN: {
                    LookupSwitchInsnNode lookupSwitch = (LookupSwitchInsnNode) instruction;
                    addSwitchProbes(startLabels.get(instruction), lookupSwitch.labels, lookupSwitch.dflt);
                    addInstructionHash(instruction, hashes);
                    break;
                }
                default:
                    addInstructionHash(instruction, hashes);
            }
        }
    }

    /**
     * Case edges are chained from the switch's block through each case target; the default comes last.
     */
    private void addSwitchProbes(Label start, List<LabelNode> targets, LabelNode dflt) {
        Label previous = start;
        for (LabelNode node : targets) {
            // Every case edge is marked forward, even when its target comes before the switch.
            // With cases L1 and L2 and default D, the edges are start→L1, L1→L2 and L2→D.
            probes.add(new Probe(false, previous, node.getLabel()));
            previous = node.getLabel();
        }
        probes.add(new Probe(false, previous, dflt.getLabel()));
    }

    /**
     * Adds the text of one instruction as the Textifier prints it (labels named in walk order).
     */
    protected void addInstructionHash(AbstractInsnNode instruction, List<String> hashes) {
        // The Textifier is shared, so its text must be cleared after each instruction, or every
        // hash would contain all the instructions before it. The Textifier names labels L0, L1...
        // in the order it meets them, so the text does not depend on Label objects.
        instruction.accept(tracer);
        StringBuilder text = new StringBuilder();
        for (Object part : textifier.getText()) {
            text.append(part);
        }
        textifier.getText().clear();
        hashes.add(text.toString());
    }

    /**
     * The instructions after a label, up to the next label the walk passed, belong to that label's
     * line; a line's hash is the MD5 of the texts of all its instructions in order. Code before the
     * first line number and lines without instructions are left out.
     */
    private void buildLines() {
        Map<Integer, StringBuilder> lineTexts = new LinkedHashMap<>();
        List<Label> orderedLabels = new ArrayList<>();
        for (AbstractInsnNode node = methodInstructions.getFirst(); node != null; node = node.getNext()) {
            // The instructions are rescanned after the walk. A label inserted by a subclass but
            // never put in hashScope is skipped, and its code counts toward the recorded label
            // before it.
            if (node instanceof LabelNode && hashScope.containsKey(((LabelNode) node).getLabel())) {
                orderedLabels.add(((LabelNode) node).getLabel());
            }
        }
        for (int i = 0; i < orderedLabels.size(); i++) {
            Label label = orderedLabels.get(i);
            int line = lineNumbers.get(label);
            int from = hashScope.get(label);
            // A range ends where the next recorded label's range begins, and the last one runs to
            // the end. With L0 at 0, L1 at 3 and 5 hashes, L0 gets hashes 0-2 and L1 gets 3-4.
            int to = i + 1 < orderedLabels.size() ? hashScope.get(orderedLabels.get(i + 1)) : hashes.size();
            // line < 0 means code before the first line number. from >= to means a label followed
            // directly by another label, with no code between.
            if (line < 0 || from >= to) {
                continue;
            }
            // Labels of one line need not be adjacent, e.g. a loop condition placed after the
            // body. Their texts are joined in walk order under a single entry.
            StringBuilder text = lineTexts.computeIfAbsent(line, k -> new StringBuilder());
            for (int h = from; h < to; h++) {
                text.append(hashes.get(h));
            }
        }
        // Lines come out in the order they first appear in the code, not sorted by number.
        HashingUtils hashingUtils = new HashingUtils();
        for (Map.Entry<Integer, StringBuilder> entry : lineTexts.entrySet()) {
            lines.add(new LineSignature(methodIndex, entry.getKey(), hashingUtils.toMD5(entry.getValue().toString())));
        }
    }
}
