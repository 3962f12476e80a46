/*
 * Rewrites method-call instructions in a class so that calls to methods listed in a
 * renamed-methods map use their new names. The class visitor records the class name in visit. It
 * then wraps each method's downstream visitor in a nested visitor. The nested visitor looks up
 * every call by owner, name and descriptor, substitutes the mapped name when found, and sets a
 * flag on the outer visitor. That flag, exposed through its getter, tells after a pass whether any
 * call was changed. The map is only read here.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import lombok.Getter;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Map;

/**
 * Test class visitor/transformer. Corrects references to test methods modified
 * by {@link RenamedMethodsHandler}
 * 
 *
 */
public class MethodNameConsistencyClassVisitor extends ClassVisitor {

	private static final Logger LOG = LogFactory.getLogger(MethodNameConsistencyClassVisitor.class);

	/**
	 * Keyed by call owner, method name and descriptor; the value is the replacement method name.
	 */
	private final Map<RenamedMethodKey, String> renamedMethods;

	/**
	 * Set in visit, which runs before visitMethod, so each nested method visitor receives the
	 * current class's internal name; it is used only in debug logs.
	 */
	private String className;

	/**
	 * Stays false unless at least one call instruction matched the map during visiting.
	 */
	@Getter
	private boolean methodsRenamed;

	public MethodNameConsistencyClassVisitor(Map<RenamedMethodKey, String> renamedMethods, ClassVisitor classVisitor) {
		super(Opcodes.ASM9, classVisitor);
		this.renamedMethods = renamedMethods;
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		super.visit(version, access, name, signature, superName, interfaces);
		this.className = name;
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
		MethodVisitor mv = super.visitMethod(access, name, descriptor, signature, exceptions);
		return new NameConsistencyMethodVisitor(className, renamedMethods, this, mv);
	}

	public void setMethodsRenamed() {
		methodsRenamed = true;
	}


	private static class NameConsistencyMethodVisitor extends MethodVisitor {

		private final Map<RenamedMethodKey, String> renamedMethods;
		private final MethodNameConsistencyClassVisitor classVisitor;
		private final String className;

		public NameConsistencyMethodVisitor(String className, Map<RenamedMethodKey, String> renamedMethods,
				MethodNameConsistencyClassVisitor classVisitor, MethodVisitor mv) {
			super(Opcodes.ASM9, mv);
			this.renamedMethods = renamedMethods;
			this.classVisitor = classVisitor;
			this.className = className;
		}

		@Override
		public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
			// The key uses the call's owner, not the class being visited, so calls to a renamed
			// method declared in another class are rewritten too; opcode, descriptor and interface
			// flag pass through unchanged.
			RenamedMethodKey renamedMethodKey = new RenamedMethodKey(owner, name, desc);
			if (renamedMethods.containsKey(renamedMethodKey)) {
				String newMethodName = renamedMethods.get(renamedMethodKey);
				LOG.debug("Changing method name in call to method {}.{}, new method name {}", className, name, newMethodName);
				classVisitor.setMethodsRenamed();
				super.visitMethodInsn(opcode, owner, newMethodName, desc, itf);
			} else {
				super.visitMethodInsn(opcode, owner, name, desc, itf);
			}
		}
	}
}
