/*
 * Chooses which loadClass adapter to build, based on a JBoss Modules flag read from
 * ConfigurationUtils when the class initializes. The flag is read again only when
 * refreshJbossModules is called, so configuration changes made in between are not seen.
 */
package io.velradex.onpremise.agents.commons.instrument.classloader;

import io.velradex.onpremise.agents.commons.configuration.ConfigurationUtils;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;

class LoadClassMethodVisitorFactory {

    /**
     * Cached at class initialization; every factory call reads this field rather than the
     * configuration.
     */
    private static boolean isJBossModulesEnabled = ConfigurationUtils.isJBossModuleModeEnabled();

    /**
     * Call after the configuration changes so later visitors use the current mode.
     */
    static void refreshJbossModules() {
        isJBossModulesEnabled = ConfigurationUtils.isJBossModuleModeEnabled();
    }

    /**
     * Picks the JBoss Modules variant when that mode is enabled, otherwise the plain io.velradex.
     * redirect.
     */
    static AdviceAdapter createLoadClassMethodVisitor(MethodVisitor methodVisitor, int access, String name, String desc, String className, boolean needsStackMapFrames, ClassLoader classLoader) {
        ClassLoaderTransformer.LOG.info("createLoadClassMethodVisitor - runAsJbossModule '{}'", isJBossModulesEnabled);
        return isJBossModulesEnabled
                ? new JbossModuleLoadClassMethodVisitor(methodVisitor, access, name, desc, className, needsStackMapFrames, classLoader)
                : new LoadClassMethodVisitor(methodVisitor, access, name, desc, className, needsStackMapFrames, classLoader);
    }
}
