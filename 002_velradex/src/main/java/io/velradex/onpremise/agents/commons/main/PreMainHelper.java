package io.velradex.onpremise.agents.commons.main;

import io.velradex.onpremise.agents.commons.EmbeddedJarUtils;
import io.velradex.onpremise.agents.commons.environment.DefaultEnvironmentInfo;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Helpers of the bootstrapping agent, which finds the core agent in a jar embedded in its own jar and
 * hands over to it.
 */
public class PreMainHelper {
    private static final String JAR_EXT = ".jar";

    /**
     * e.g. "VelraDex Test Listener was invoked; version: 1.2.3"
     */
    public static String buildAgentVersionMessage(String message) {
        return message + " version: " + DefaultEnvironmentInfo.getAgentVersion();
    }

    public static Method getPremainMethod(ClassLoader classLoader, String className) throws ReflectiveOperationException {
        // Initializes the class, so its static setup runs before premain. Throws
        // NoSuchMethodException when there is no public premain(String, Instrumentation).
        return Class.forName(className, true, classLoader).getMethod("premain", String.class, Instrumentation.class);
    }

    public static Method getAgentmainMethod(ClassLoader classLoader, String className) throws ReflectiveOperationException {
        // Same lookup as for premain, for an agent attached to a running JVM.
        return Class.forName(className, true, classLoader).getMethod("agentmain", String.class, Instrumentation.class);
    }

    /**
     * Extracts the jar at the root of anchorClass's jar whose name starts with the prefix (e.g.
     * "java-agent-core-1.2.3.jar") to a temp file.
     */
    public static File createTempCoreJarFile(Class<?> anchorClass, String embeddedJarPrefix) throws IOException {
        CodeSource codeSource = anchorClass.getProtectionDomain().getCodeSource();
        // The code source can be null, e.g. for classes of the bootstrap loader, and then there is
        // no jar to read.
        if (codeSource == null) {
            throw new IOException("The location of " + anchorClass.getName() + " is unknown");
        }
        File thisJar;
        try {
            // toURI decodes escapes in the path (e.g. %20 for a space), which URL.getPath would
            // leave in.
            thisJar = new File(codeSource.getLocation().toURI());
        } catch (Exception e) {
            throw new IOException("Cannot resolve the location of " + anchorClass.getName(), e);
        }
        try (JarFile jar = new JarFile(thisJar)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The first match in jar order wins. Entries in subdirectories start with their
                // path, so only root entries match a plain prefix.
                if (name.startsWith(embeddedJarPrefix) && name.endsWith(JAR_EXT)) {
                    return EmbeddedJarUtils.extractEmbeddedJar(anchorClass, name, null);
                }
            }
        }
        throw new IOException("No embedded jar '" + embeddedJarPrefix + "*.jar' in " + thisJar);
    }

    /**
     * Adds the jar to a URL class loader (Java 8 application class loader); other loaders are left
     * as they are.
     *
     * @return true when the jar was added
     */
    public static boolean tryAddJarToClasspath(File jar, ClassLoader classLoader) {
        // Since Java 9 the application class loader is not a URLClassLoader, so this returns false
        // there.
        if (!(classLoader instanceof URLClassLoader)) {
            return false;
        }
        try {
            Method addUrl = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            // addURL is protected, hence the reflective access. If the JVM refuses it, the catch
            // returns false.
            addUrl.setAccessible(true);
            addUrl.invoke(classLoader, jar.toURI().toURL());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads the class from the jar (with classLoader as parent) and returns its main method.
     */
    public static Method getMainMethodOfClassInJar(File jar, ClassLoader classLoader, String className) throws Exception {
        // Parent-first delegation: a class that classLoader can see is taken from there, not from
        // the jar. The loader is not closed, since later classes load through it.
        ClassLoader jarClassLoader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, classLoader);
        return Class.forName(className, true, jarClassLoader).getMethod("main", String[].class);
    }
}
