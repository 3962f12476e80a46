/*
 * Reads the compiled bytes of two nested sample classes from the classpath and builds
 * ClassSignatures from them through ClassSignatureFactory with a code-scan configuration. It
 * checks class names, method ids, display names, line ranges and hashes. A copy of SampleA
 * rewritten with ASM to rename its local variables, and SampleB, whose sum differs only in its
 * loop body, show which changes move a method hash. A second signature with constructors and
 * accessors turned off checks the filtering.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNotEquals;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import io.velradex.onpremise.agents.commons.configuration.LineLevelCoverageVersion;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.LineSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.testng.annotations.Test;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.objectweb.asm.Label;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;

/**
 * Pins the method signatures and hashes that the build scanner maps and the test listener looks up:
 * both go through ClassSignatureFactory.
 */
public class ClassSignatureFactoryTest {
    /**
     * Binary name of the nested class, with '$' before the inner name, as the method ids below
     * spell it.
     */
    private static final String SAMPLE_A = "io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactoryTest$SampleA";

    public static class SampleA {
        private int value;

        public int getValue() {
            return value;
        }

        public static int sum(int n) {
            int total = 0;
            for (int i = 0; i < n; i++) {
                total += i;
            }
            return total;
        }
    }

    /**
     * sum with another body.
     */
    public static class SampleB {
        public static int sum(int n) {
            int total = 0;
            for (int i = 0; i < n; i++) {
                total += i * 2;
            }
            return total;
        }
    }

    @Test
    public void signaturesAndHashesOfCompiledMethods() throws IOException {
        byte[] sampleA = readClass(SampleA.class);
        ClassSignature signature = createSignature(sampleA, true);

        // Only dots become slashes; the '$' stays in the internal name.
        assertEquals(signature.getClassName(), SAMPLE_A.replace('.', '/'));
        assertEquals(signature.getClassPackage(), "io/velradex/onpremise/agents/commons/instrument/utils/");
        // SampleA is compiled from this test's source file, so the relative path names the outer
        // class's .java file.
        assertEquals(signature.getRelativePath(), "io/velradex/onpremise/agents/commons/instrument/utils/ClassSignatureFactoryTest.java");

        // ids as the test listener builds them from the visited method
        MethodSignature sum = signature.getMethod("public static I " + SAMPLE_A + ".sum[I]");
        assertNotNull(sum);
        // The leading 9 is ACC_PUBLIC (1) plus ACC_STATIC (8). It is followed by the element id
        // and the JVM descriptor (I)I, which takes one int and returns an int.
        assertEquals(sum.getUniqueId(), "9 | public static I " + SAMPLE_A + ".sum[I] | (I)I | null");
        assertEquals(MethodNamingHelper.buildDisplayNameForBuildMapping(sum), "public int sum(int)");
        // Only the length of the hash is checked here; its value is compared between signatures
        // further down.
        assertEquals(sum.getHash().length(), 32);
        assertFalse(sum.isGetterOrSetter() || sum.isConstructor() || sum.isAnonymous());
        // The loop spans several source lines, so the first line number must be below the last.
        assertTrue(sum.getStartLineNumber() < sum.getEndLineNumber());

        MethodSignature getter = signature.getMethod("public I " + SAMPLE_A + ".getValue[]");
        assertTrue(getter.isGetterOrSetter());
        assertTrue(signature.getMethod("public V " + SAMPLE_A + ".<init>[]").isConstructor());

        // the lines of sum belong to sum and lie within it
        for (LineSignature line : signature.getLines()) {
            // Lines are tied to methods by index, and only those of sum are checked against its
            // range.
            if (line.getMethodIndex() == sum.getIndex()) {
                assertTrue(line.getLineNumber() >= sum.getStartLineNumber() && line.getLineNumber() <= sum.getEndLineNumber());
            }
        }

        // renaming local variables keeps the hash, changing the body does not
        ClassSignature renamed = createSignature(renameLocalVariables(sampleA), true);
        // Local variable names enter neither the method hash nor the class hash. For sum, slots 0,
        // 1 and 2 (n, total, i) become renamed0, renamed1 and renamed2.
        assertEquals(renamed.getMethod(sum.getElementId()).getHash(), sum.getHash());
        assertEquals(renamed.getHash(), signature.getHash());
        // SampleB.sum has the same name and descriptor but adds i * 2 instead of i, and that body
        // change must give a different hash.
        MethodSignature otherBody = createSignature(readClass(SampleB.class), true).getMethods().stream()
                .filter(m -> m.getName().equals("sum")).findFirst().get();
        assertNotEquals(otherBody.getHash(), sum.getHash());

        // without accessors and constructors they are filtered out of the signature
        ClassSignature withoutAccessors = createSignature(sampleA, false);
        assertNull(withoutAccessors.getMethod(getter.getElementId()));
        // The getter and the implicit constructor drop out, leaving sum as the only method, and
        // its hash is the same as with them included.
        assertEquals(withoutAccessors.getMethods().size(), 1);
        assertEquals(withoutAccessors.getMethod(sum.getElementId()).getHash(), sum.getHash());
    }

    private static ClassSignature createSignature(byte[] classBytes, boolean withAccessorsAndConstructors) {
        // One flag switches both constructors and getters/setters; line coverage V2 is on in both
        // cases, so lines are collected.
        ClassSignatureFactory.SignatureConfiguration configuration = ClassSignatureFactory.SignatureConfiguration.builder()
                .type(ClassSignatureFactory.SignatureConfiguration.SignatureType.codeScan)
                .withLineCoverage(true)
                .lineLevelCoverageVersion(LineLevelCoverageVersion.V2)
                .withConstructors(withAccessorsAndConstructors)
                .withGettersSetters(withAccessorsAndConstructors)
                .build();
        return ClassSignatureFactory.createSignature(new ByteArrayInputStream(classBytes), configuration, null);
    }

    private static byte[] readClass(Class<?> type) throws IOException {
        // Simple binary name plus .class, resolved relative to the class's own package; SampleA
        // gives ClassSignatureFactoryTest$SampleA.class.
        String resource = type.getName().substring(type.getName().lastIndexOf('.') + 1) + ".class";
        try (InputStream in = type.getResourceAsStream(resource)) {
            // ClassReader holds the whole class file in its public b array, which serves as the
            // raw bytes.
            return new ClassReader(in).b;
        }
    }

    /**
     * The same class with other local variable names (the sample's local variable table is there
     * when it is compiled with debug information, as Maven does by default).
     */
    private static byte[] renameLocalVariables(byte[] classBytes) {
        ClassReader reader = new ClassReader(classBytes);
        // With flags 0 the writer computes nothing, so stack sizes and frames are copied unchanged
        // and only the local variable names differ.
        ClassWriter writer = new ClassWriter(0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, descriptor, signature, exceptions)) {
                    @Override
                    public void visitLocalVariable(String varName, String varDescriptor, String varSignature, Label start, Label end, int index) {
                        // Descriptor, scope labels and slot index are kept, and only the name
                        // changes: slot 1 becomes renamed1.
                        super.visitLocalVariable("renamed" + index, varDescriptor, varSignature, start, end, index);
                    }
                };
            }
        }, 0);
        return writer.toByteArray();
    }
}
