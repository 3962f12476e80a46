package io.velradex.onpremise.agents.commons.instrument.types;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The signature of one class: names, source file, annotations, the signatures of its kept methods
 * and, with line coverage, of its lines. The hash is the MD5 of the method hashes in method order.
 */
@Data
@NoArgsConstructor
public class ClassSignature {
    /**
     * Compared with AnnotationInfo.getName() and not the class name, so an annotation whose simple
     * name is Test matches whatever its package.
     */
    private static final String TEST_ANNOTATION = "Test";
    private static final String RUN_WITH_ANNOTATION = "RunWith";
    /**
     * Dotted form, to match superName. Only the direct superclass is checked, so a subclass of a
     * TestCase subclass is not recognized by this rule.
     */
    private static final String JUNIT3_TEST_CASE = "junit.framework.TestCase";

    /**
     * Internal name, e.g. "a/b/Foo".
     */
    private String className;
    /**
     * Dotted name, e.g. "java.lang.Object"; null for java.lang.Object itself.
     */
    private String superName;
    /**
     * Package path with trailing slash, e.g. "a/b/"; "" for the default package.
     */
    private String classPackage;
    private String sourceFile;
    /**
     * Source path relative to a source root, e.g. "a/b/Foo.java"; null when the class has no
     * source-file attribute.
     */
    private String relativePath;
    private String hash;
    private SourceLanguage sourceLanguage;
    private List<AnnotationInfo> annotations = new ArrayList<>();
    private List<MethodSignature> methods = new ArrayList<>();
    private List<LineSignature> lines = new ArrayList<>();

    /**
     * Appends. Passing the same list twice adds every method twice.
     */
    public void addMethods(List<MethodSignature> methodSignatures) {
        methods.addAll(methodSignatures);
    }

    /**
     * @return the method with this element id, or null when it was skipped or filtered out.
     */
    public MethodSignature getMethod(String elementId) {
        // Linear scan where the first match wins. A kept method must have a non-null element id,
        // or equals throws; a null argument simply returns null.
        for (MethodSignature method : methods) {
            if (method.getElementId().equals(elementId)) {
                return method;
            }
        }
        return null;
    }

    /**
     * One line for logs, e.g. "a/b/Foo (Foo.java): methods=3, lines=12, hash=...".
     */
    public String toStringCompact() {
        // Null fields print as "null", so this also works on a signature that is not fully built.
        return String.format("%s (%s): methods=%d, lines=%d, hash=%s", className, sourceFile, methods.size(), lines.size(), hash);
    }

    public boolean isGroovyClass() {
        return sourceLanguage == SourceLanguage.GROOVY;
    }

    /**
     * A test class is one annotated with Test or RunWith, one with a method annotated with Test, or a
     * JUnit 3 TestCase subclass.
     */
    public boolean isTestClass() {
        // The cheapest check comes first, and each check returns on its first match.
        if (JUNIT3_TEST_CASE.equals(superName)) {
            return true;
        }
        for (AnnotationInfo annotation : annotations) {
            if (TEST_ANNOTATION.equals(annotation.getName()) || RUN_WITH_ANNOTATION.equals(annotation.getName())) {
                return true;
            }
        }
        for (MethodSignature method : methods) {
            for (AnnotationInfo annotation : method.getAnnotations()) {
                if (TEST_ANNOTATION.equals(annotation.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
