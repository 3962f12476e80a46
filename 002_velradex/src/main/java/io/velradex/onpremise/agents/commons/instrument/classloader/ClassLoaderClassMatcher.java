package io.velradex.onpremise.agents.commons.instrument.classloader;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Chooses the class loader classes whose loadClass is rewritten so that the agent's own classes
 * (io.velradex.*) are always taken from the bootstrap class loader: the isolating loaders of
 * application servers, minus those excluded by configuration.
 */
class ClassLoaderClassMatcher {
    /**
     * Internal names of the class loaders handled by default.
     */
    private static final Set<String> CLASS_LOADERS = new HashSet<>(Arrays.asList(
            "org/jboss/modules/ConcurrentClassLoader",
            "org/jboss/modules/ModuleClassLoader",
            "org/apache/catalina/loader/WebappClassLoaderBase",
            "org/eclipse/osgi/internal/loader/ModuleClassLoader",
            "org/apache/felix/framework/BundleWiringImpl$BundleClassLoader"));

    /**
     * Holds internal names, the same form shouldWeave receives.
     */
    private final Set<String> excludedClassLoaders = new HashSet<>();

    ClassLoaderClassMatcher() {
    }

    /**
     * @param classLoadersExcluded comma-separated class names (dotted or internal) not to rewrite
     */
    ClassLoaderClassMatcher(String classLoadersExcluded) {
        if (classLoadersExcluded != null) {
            // Blank entries are skipped and names trimmed: " org.jboss.modules.ModuleClassLoader ,
            // " gives "org/jboss/modules/ModuleClassLoader".
            for (String name : classLoadersExcluded.split(",")) {
                if (!name.trim().isEmpty()) {
                    // Dots become slashes so dotted and internal names both match; '$' of nested
                    // classes is kept.
                    excludedClassLoaders.add(name.trim().replace('.', '/'));
                }
            }
        }
    }

    /**
     * @param className internal name, e.g. "org/jboss/modules/ConcurrentClassLoader"
     */
    boolean shouldWeave(String className) {
        // Names must match exactly, so subclasses of these loaders are not chosen. Excluding a
        // name outside the built-in set has no effect.
        return className != null && CLASS_LOADERS.contains(className) && !excludedClassLoaders.contains(className);
    }
}
