/*
 * Helpers for defining classes from raw bytecode in a fresh loader, building an ASM ClassReader
 * for a named class, and reading a class file's bytes from resources. createClassReader tries the
 * given loader's resource first, then falls back to ClassReader's own lookup by name, and turns
 * that lookup's IOException into ClassNotSupportedByLoaderException. getClassBytecode tries this
 * class's resource lookup, then the system loader, through readByteCode, which sizes its buffer
 * from available() and reads it fully. tryClose keeps close failures from hiding the real result.
 */
package io.velradex.onpremise.agents.commons.instrument.classloader;

import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.experimental.UtilityClass;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.slf4j.Logger;

@UtilityClass
public class ClassLoadUtils {

    /**
     * Shared logger, used only when getClassBytecode finds the class in neither place.
     */
    private static Logger LOG = LogFactory.getLogger(ClassLoadUtils.class);
    private static final String DOT_CLASS = ".class";

    /**
     * Each call builds a new TestClassLoader, so defining the same bytecode twice yields two
     * distinct Class objects; the no-arg ClassLoader constructor uses the system class loader as
     * parent.
     */
    public static Class<?> defineClass(byte[] bytecode) throws IOException {
        return new TestClassLoader().defineClass(bytecode);
    }

    /**
     * Same as above, but types referenced by the bytecode resolve through parentLoader first.
     */
    public static Class<?> defineClass(byte[] bytecode, ClassLoader parentLoader) throws IOException {
        return new TestClassLoader(parentLoader).defineClass(bytecode);
    }

    /**
     * A null classLoader skips the loader lookup and goes straight to ClassReader's name-based
     * lookup; the stream opened here is closed in the finally block even after ClassReader has
     * consumed it.
     */
    public static ClassReader createClassReader(ClassLoader classLoader, String className) throws Exception {
        InputStream in = null;
        try {
            if (classLoader != null) {
                in = classLoader.getResourceAsStream(className + DOT_CLASS);
                if (in != null) {
                    return new ClassReader(in);
                }
            }

            try {
                return new ClassReader(className);
            }
            catch (IOException e) {
                // The IOException is replaced, not chained, so the unchecked exception carries
                // only the class name and the loader description.
                throw new ClassNotSupportedByLoaderException(className, classLoader);
            }
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public static byte[] getClassBytecode(String className) throws ClassNotFoundException {
        InputStream stream = null;
        byte[] clsBytecode = null;
        try {
            // Class.getResourceAsStream resolves a name without a leading '/' relative to this
            // class's package, so the system-loader lookup below is the path for names outside it.
            stream = ClassLoadUtils.class.getResourceAsStream(className + DOT_CLASS);
            // readByteCode returns null for a null stream, which is what moves the search on to
            // the system loader.
            clsBytecode = readByteCode(stream);
            if (clsBytecode != null) {
                return clsBytecode;
            }

            stream = ClassLoader.getSystemResourceAsStream(className + DOT_CLASS);
            clsBytecode = readByteCode(stream);
            if (clsBytecode == null) {
                LOG.error("Failed to read class '{}'", className);
                throw new ClassNotFoundException(className);
            }
            return clsBytecode;
        }
        finally{
            // Only the last opened stream is referenced here; readByteCode already closes each
            // stream through its DataInputStream wrapper, so this close is a guard.
            tryClose(stream);
        }

    }

    private static byte[] readByteCode(InputStream stream) {
        byte[] clsBytecode = null;
        DataInputStream in = null;
        if(stream != null) {
            try {
                // The buffer length comes from available(), so the result is only as long as the
                // stream reports at this point.
                int size = stream.available();
                clsBytecode = new byte[size];
                in = new DataInputStream(stream);
                in.readFully(clsBytecode);
                in.close();
            }
            catch (Exception e) {
                return clsBytecode;
            }
            finally {
                tryClose(in);
            }
        }
        return clsBytecode;
    }

    // Closes the stream quietly, ignoring any close failure
    private static void tryClose(InputStream in) {
        if (in != null){
            try {
                in.close();
            }
            catch (IOException e){
                // ignored
            }
        }
    }

    /**
     * Unchecked, so createClassReader callers see it without declaring it.
     */
    public static class ClassNotSupportedByLoaderException extends RuntimeException {

        public ClassNotSupportedByLoaderException(String className, ClassLoader classLoader) {
            super(String.format("class '%s' cannot be loaded by %s", className, ClassLoaderPrinter.toString(classLoader)));
        }
    }

    /**
     * Subclass that exists to expose ClassLoader's protected defineClass to the helpers above.
     */
    public static class TestClassLoader extends ClassLoader {
        public TestClassLoader() {
            super();
        }

        public TestClassLoader(ClassLoader parent) {
            super(parent);
        }

        public Class<?> defineClass(byte[] bytecode) {
            // A null name lets the JVM take the class name from the bytecode itself.
            return defineClass(null, bytecode, 0, bytecode.length);
        }
    }
}
