/*
 * Records signature details of loading classes for debugging without ever changing their bytecode.
 * For each class whose dotted name passes the exclude and include patterns, it makes sure the
 * shared map has an entry for that name, then lets a visitor read the class file and fill that
 * entry. The isBefore flag is handed to the visitor, so two instances sharing one map can record
 * separate readings of the same class. Unnamed and unmatched classes are skipped.
 */
package io.velradex.onpremise.agents.testlistener.debug.transformer;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.debug.models.DebugClassSignatureInfo;
import io.velradex.onpremise.agents.testlistener.debug.visitors.DebugSignatureClassVisitor;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;
import java.util.Map;

public class DebugSignatureTransformer implements ClassFileTransformer {

    private final boolean isBefore;
    private final WildcardPattern includesPattern ;
    private final WildcardPattern excludesPattern ;
    /**
     * Shared with the other transformer built by the same helper, so both write under the same
     * class name keys.
     */
    private final Map<String, DebugClassSignatureInfo> classNameDebugClassSignatureMap;

    public DebugSignatureTransformer(boolean isBefore, WildcardPattern includesPattern, WildcardPattern excludesPattern,
                                     Map<String, DebugClassSignatureInfo> classNameDebugClassSignatureMap) {
        this.isBefore = isBefore;
        this.includesPattern = includesPattern;
        this.excludesPattern = excludesPattern;
        this.classNameDebugClassSignatureMap = classNameDebugClassSignatureMap;
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain, byte[] classFileBuffer) throws IllegalClassFormatException {
        // The JVM can pass no name for some generated classes; those are left alone rather than
        // matched.
        if (!StringUtils.isNullOrEmpty(className)) {
            // Internal names use slashes, so "a/b/C" becomes "a.b.C", the form the patterns and
            // the map keys expect.
            String visitedClassName = ClassVisitorHelper.slashToDot(className);
            if (isMatched(visitedClassName)) {
                ClassReader reader = new ClassReader(classFileBuffer);
                // Only the first sighting creates the entry, keeping its loader and redefined
                // class (null on a first load); later passes reuse it.
                classNameDebugClassSignatureMap.computeIfAbsent(visitedClassName,
                    k -> new DebugClassSignatureInfo(k, loader, classBeingRedefined));
                final DebugSignatureClassVisitor debugSignatureClassVisitor = new DebugSignatureClassVisitor(isBefore, visitedClassName, classNameDebugClassSignatureMap);
                // Frames are skipped because reading signatures needs no stack map data, which
                // makes parsing cheaper.
                reader.accept(debugSignatureClassVisitor, ClassReader.SKIP_FRAMES);
            }
        }
        // Null tells the JVM the class bytes are unchanged.
        return null;
    }

    /**
     * Exclusion wins: a name matching both patterns is rejected.
     */
    boolean isMatched(String className) {
        return !excludesPattern.matches(className) && includesPattern.matches(className);
    }
}
