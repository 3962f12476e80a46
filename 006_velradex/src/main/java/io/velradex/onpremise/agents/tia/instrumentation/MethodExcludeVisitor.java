package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.tree.MethodNode;

/**
 * Visits a method that needs to be excluded: injects an ignore annotation into the collected method
 * and then passes the method on to the wrapped method visitor.
 *
 */

public abstract class MethodExcludeVisitor extends MethodNode {
	protected String testClassName;
	protected final  MethodVisitor methodVisitor;

	public MethodExcludeVisitor(int access, String testName, String desc, String signature, String[] exceptions,
								MethodVisitor methodVisitor, String testClassName) {
		super(Opcodes.ASM9, access, testName, desc, signature, exceptions);
		this.methodVisitor = methodVisitor;
		this.testClassName = testClassName;
	}
	
    /**
     * Order matters: the annotation must be injected before the node is closed and replayed, or
     * the wrapped visitor never sees it.
     */
    @Override
    public void visitEnd() {
        injectIgnoreAnnotation();
        
        super.visitEnd();
        
        // The whole collected method is replayed into the wrapped visitor only here, so nothing
        // reaches it before visitEnd.
        this.accept(methodVisitor);
    }
    
    /**
     * For example class "a/B" and method "test" give "a/B.test".
     */
    protected String buildTestFullName() {
        return String.format("%s.%s", testClassName, name);
    }
    
    protected abstract void injectIgnoreAnnotation();

}
