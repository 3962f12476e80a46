/*
 * Buffers a whole method as an ASM tree. At `visitEnd`, once every instruction is known, it runs
 * `CodeCoverageLinesAndProbesCollector` over the instruction list and appends the resulting lines
 * and probes to the caller's collections. It then replays the buffered method into the next
 * visitor. The collections are shared with the caller and are filled only after `visitEnd`.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.visitors;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.tree.MethodNode;
import io.velradex.onpremise.agents.commons.instrument.types.LineSignature;
import io.velradex.onpremise.agents.commons.instrument.types.Probe;

import java.util.Collection;

/**
 * Collects the line signatures of a method before passing it on to the next visitor.
 */
public class ProbingMethodVisitor extends MethodNode {

	private final int fileIndx;
	private final String methodName;
	private final MethodVisitor methodVisitor;
	/**
	 * Owned by the caller and appended to, never cleared, so one collection can gather results
	 * across several methods.
	 */
	private final Collection<Probe> probes;
	private final Collection<LineSignature> lines;
	
	public ProbingMethodVisitor(
			int access, 
			String name, 
			String desc, 
			String signature, 
			String[] exceptions, 
			int fileIndx, 
			MethodVisitor methodVisitor,
			Collection<Probe> probes,
			Collection<LineSignature> lines
	) {
		super(Opcodes.ASM9, access, name, desc, signature, exceptions);
		this.fileIndx = fileIndx;
		this.methodVisitor = methodVisitor;
		this.probes = probes;
		this.lines = lines;
		this.methodName = name;
	}
	
	@Override
	public void visitEnd() {
		super.visitEnd();
		CodeCoverageLinesAndProbesCollector linesAndProbesCollector = new CodeCoverageLinesAndProbesCollector(fileIndx,
				methodName, this.instructions);
        linesAndProbesCollector.collect();
        lines.addAll(linesAndProbesCollector.getLines());
        probes.addAll(linesAndProbesCollector.getProbes());
		// `MethodNode` does not forward events by itself; without this replay the method would be
		// missing from the output. It runs after collection, so lines and probes are recorded
		// before any downstream visitor sees the method.
		this.accept(methodVisitor);
	}
	
}
