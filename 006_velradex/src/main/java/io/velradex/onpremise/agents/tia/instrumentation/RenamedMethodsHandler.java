package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps calls to test methods the instrumentation renamed (to skip them) pointing at the renamed
 * methods: in the class itself and in subclasses that call the inherited methods.
 */
public class RenamedMethodsHandler {

	private static final Logger LOG = LogFactory.getLogger(RenamedMethodsHandler.class);

	/**
	 * Stored as given, not copied. adjustRenamedMethodsForInheritance adds keys to it, and the
	 * caller's map sees them.
	 */
	private final Map<RenamedMethodKey, String> renamedMethods;

	public RenamedMethodsHandler(Map<RenamedMethodKey, String> renamedMethods) {
		this.renamedMethods = renamedMethods;
	}

	/**
	 * Methods renamed in the super class and not declared again by this class are renamed for this
	 * class as owner too, since calls through the subclass name them with the subclass as owner.
	 * (The signature holds the class as internal name and the super class as dotted name.)
	 */
	public void adjustRenamedMethodsForInheritance(ClassSignature classSig) {
		if (classSig == null || classSig.getSuperName() == null || renamedMethods.isEmpty()) {
			return;
		}
		// Collected apart and added after the loop, since putting into the map while iterating its
		// entries would break the iteration.
		Map<RenamedMethodKey, String> inherited = new HashMap<>();
		for (Map.Entry<RenamedMethodKey, String> entry : renamedMethods.entrySet()) {
			RenamedMethodKey key = entry.getKey();
			// Owner "com/x/Base" matches a super name "com.x.Base". Only the direct superclass is
			// checked, so a grandchild inherits only if its parent was adjusted first: the
			// parent's added keys then carry the parent as owner.
			if (classSig.getSuperName().equals(key.getOwner().replace('/', '.')) && !declares(classSig, key)) {
				// The subclass key keeps the same new name, so calls through either owner go to
				// the same renamed method.
				inherited.put(new RenamedMethodKey(classSig.getClassName(), key.getName(), key.getDesc()), entry.getValue());
			}
		}
		if (!inherited.isEmpty()) {
			LOG.debug("Class '{}' inherits renamed methods {}", classSig.getClassName(), inherited);
			renamedMethods.putAll(inherited);
		}
	}

	/**
	 * Rewrites calls to renamed methods in the instrumented bytes, or in the original ones when the
	 * class was not instrumented. Returns the given result when no call needed a change (an empty
	 * array still means "not transformed").
	 */
	public byte[] correctCallsToRenamedMethods(boolean instrumented, byte[] transformationResult, byte[] classFileBuffer) {
		// Nothing was renamed, so the bytes are left exactly as the transformation produced them.
		if (renamedMethods.isEmpty()) {
			return transformationResult;
		}
		ClassReader reader = new ClassReader(instrumented ? transformationResult : classFileBuffer);
		// Flags 0 recompute no frames or max sizes. Changing only a call's method name keeps both
		// valid, and passing the reader lets unchanged methods be copied as they are.
		ClassWriter writer = new ClassWriter(reader, 0);
		MethodNameConsistencyClassVisitor visitor = new MethodNameConsistencyClassVisitor(renamedMethods, writer);
		reader.accept(visitor, 0);
		// When nothing changed, the rewritten bytes are dropped, even for a class that was not
		// instrumented.
		return visitor.isMethodsRenamed() ? writer.toByteArray() : transformationResult;
	}

	private static boolean declares(ClassSignature classSig, RenamedMethodKey key) {
		if (classSig.getMethods() == null) {
			return false;
		}
		for (MethodSignature method : classSig.getMethods()) {
			// Both name and descriptor must match. An overload with another descriptor does not
			// count as declaring the method.
			if (key.getName().equals(method.getName()) && key.getDesc().equals(method.getDescriptor())) {
				return true;
			}
		}
		return false;
	}
}
