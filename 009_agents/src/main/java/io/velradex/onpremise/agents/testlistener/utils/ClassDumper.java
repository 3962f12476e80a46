/*
 * Logs the readable bytecode of a class after it has been transformed. ASM reads the bytes and
 * prints each member's instructions into an in-memory writer, and the whole text is then logged as
 * one message. Any failure is logged and swallowed, so a dump never interrupts the caller.
 */
package io.velradex.onpremise.agents.testlistener.utils;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.util.TraceClassVisitor;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ClassDumper {

    private static Logger LOG = LogFactory.getLogger(ClassDumper.class);

    public static void dumpClass(String className, byte[] bytesAfterTransformation) {
        try {
            LOG.info("***************************************************************************");
            LOG.info("Post-transformation byte-code for class '{}'", className);
            LOG.info("");

            StringWriter sw = new StringWriter();
            PrintWriter printWriter = new PrintWriter(sw);
            ClassReader reader = new ClassReader(bytesAfterTransformation);

            TraceClassVisitor visitor = new TraceClassVisitor(printWriter);

            // EXPAND_FRAMES makes the reader give stack map frames to the printer in expanded
            // form.
            reader.accept(visitor, ClassReader.EXPAND_FRAMES);

            // Flushing before the buffer is read makes sure all printed text has reached it.
            printWriter.flush();
            LOG.info(sw.toString());
        } catch (Exception e) {
            LOG.error("Class dump failed:");
            LOG.error(e.toString());
        }

    }
}
