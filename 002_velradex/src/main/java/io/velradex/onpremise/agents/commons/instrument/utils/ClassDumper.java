/*
 * Logs a readable text listing of a class's bytecode: ASM's ClassReader parses the bytes, a
 * TraceClassVisitor prints each visited element into an in-memory writer, and the collected text
 * is logged as one info entry under a banner naming the class and marker.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.PrintWriter;
import java.io.StringWriter;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.util.TraceClassVisitor;
import io.velradex.dependencies.org.slf4j.Logger;

public class ClassDumper {

	private static final Logger LOG = LogFactory.getLogger(ClassDumper.class);

	@SuppressWarnings("resource")
	public static void dumpClass(String className, byte[] classBytes, String classMarker) {
		try {
			LOG.info("***************************************************************************");
			LOG.info("Byte-code of class '{}', '{}'", className, classMarker);
			LOG.info("");

			StringWriter sw = new StringWriter();
			PrintWriter printWriter = new PrintWriter(sw);
			ClassReader reader = new ClassReader(classBytes);

			ClassVisitor visitor = new TraceClassVisitor(printWriter);
			// EXPAND_FRAMES hands stack map frames to the visitor in expanded form, so the listing
			// shows full frames.
			reader.accept(visitor, ClassReader.EXPAND_FRAMES);
			printWriter.flush();

			LOG.info(sw.toString());
		}
		catch (Exception e) {
			// Any exception, such as one from malformed bytes, is logged and swallowed, so a
			// failed dump never reaches the caller.
			LOG.error("Class dump failed", e);
		}
	}

	public static void dumpClass(String className, byte[] bytesAfterTransformation) {
		dumpClass(className, bytesAfterTransformation, "");
	}
}
