package io.velradex.onpremise.agents.buildscanner.groovy;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.groovy.lang.Script;
import io.velradex.dependencies.org.codehaus.groovy.ast.ASTNode;
import io.velradex.dependencies.org.codehaus.groovy.ast.AnnotationNode;
import io.velradex.dependencies.org.codehaus.groovy.ast.ClassNode;
import io.velradex.dependencies.org.codehaus.groovy.ast.ConstructorNode;
import io.velradex.dependencies.org.codehaus.groovy.ast.InnerClassNode;
import io.velradex.dependencies.org.codehaus.groovy.ast.MethodNode;
import io.velradex.dependencies.org.codehaus.groovy.ast.builder.AstBuilder;
import io.velradex.dependencies.org.codehaus.groovy.control.CompilePhase;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroovyFileHandler {
    private static Logger LOGGER = LogFactory.getLogger(GroovyFileHandler.class);
    /**
     * Suffixes of trait helper class names; normalizeTraitClassName strips them so the signature
     * name can match the class node parsed from source.
     */
    public static final String TRAIT_HELPER_SUFFIX = "$Trait$Helper";
    public static final String TRAIT_FIELD_HELPER_SUFFIX = "$Trait$FieldHelper";
    public static final String TRAIT_ANNOTATION = "io.velradex.dependencies.groovy.transform.Trait";

    public static String GROOVY_FILE_EXT = ".groovy";

    private ClassSignature classSignature;
    private String sourceCode;
    private String className;
    private AstBuilder astBuilder;

    public GroovyFileHandler(ClassSignature classSignature, String sourceCode) {
        this(classSignature, sourceCode, new AstBuilder());
    }

    public GroovyFileHandler(ClassSignature classSignature, String sourceCode, AstBuilder astBuilder) {
        this.classSignature = classSignature;
        this.sourceCode = sourceCode;
        this.astBuilder = astBuilder;
        // Signature names are slash-separated while AST node names are dotted, so "com/x/Foo"
        // becomes "com.x.Foo" before any comparison.
        this.className = classSignature.getClassName().replaceAll("/", ".");
    }

    public void updateFromSource() {
        List<ASTNode> astNodes = getAstNodes();

        for (ASTNode node : astNodes) {
            if (node instanceof ClassNode) {
                updateClassData((ClassNode) node);
            }
        }
    }

    private List<ASTNode> getAstNodes() {
        // Parses only up to the CONVERSION phase, and false asks for class nodes as well as
        // statements, which the ClassNode filter in updateFromSource needs.
        return astBuilder.buildFromString(CompilePhase.CONVERSION, false, sourceCode);
    }

    private void updateClassData(ClassNode node) {
        // Normalizing must come first: for scripts it renames the node and for traits it rewrites
        // className, and both feed the name comparison below.
        normalizeClassName(node);
        boolean isTrait = isTrait(node);

        // isClosure looks only at the signature, so for a closure signature this branch runs once
        // per ClassNode in the file; the $Closures suffix check keeps the renaming from stacking.
        if (isClosure()) {
            handleClosure(node);
            LOGGER.debug("Class '%s' is closure", node.getName());
        } else if (isClassNamesEquals(node)) {
            updateHashes(getAllMethodsFromClass(node), isTrait);
        }
    }

    private void handleClosure(ClassNode node) {
        ClosureVisitor closureVisitor = new ClosureVisitor();
        // Prefers an inner class whose name matches the signature and falls back to the visited
        // node itself.
        closureVisitor.visitClass(getMatchingClass(node));
        ClosureHashUpdater closureHashUpdater = new ClosureHashUpdater(closureVisitor, classSignature.getMethods());
        closureHashUpdater.updateHashes();

        String normalizedClassName = GroovyUtils.normalizeClosureClassName(classSignature.getClassName());
        classSignature.setClassName(normalizedClassName);
    }

    private ClassNode getMatchingClass(ClassNode classNode) {
        Iterator<InnerClassNode> innerClasses = classNode.getInnerClasses();

        while (innerClasses.hasNext()) {
            InnerClassNode innerClassNode = innerClasses.next();
            if (isClassNamesEquals(innerClassNode)) {
                return innerClassNode;
            }
        }
        return classNode;
    }

    private void updateHashes(List<MethodNode> methods, boolean isTrait) {
        Map<MethodIdentifier, MethodSourceInfo> methodSourceInfosMap = createMethodSourceInfoMap(methods);
        Map<MethodIdentifier, MethodSignature> signatureMethodsMap = createSignatureMethodsMap(isTrait);

        // Loops over signature methods, so source methods with no compiled counterpart are
        // ignored. Signatures with equal identifiers collapse to the one put last, and only that
        // one is updated.
        for (MethodIdentifier methodIdentifier : signatureMethodsMap.keySet()) {
            MethodSourceInfo methodSourceInfo = methodSourceInfosMap.get(methodIdentifier);
            MethodSignature methodSignature = signatureMethodsMap.get(methodIdentifier);

            // These count as generated: no source match (this includes bodiless methods, which are
            // skipped when the map is built), a source method flagged as generated, or a signature
            // with no start line.
            if (methodSourceInfo == null || methodSourceInfo.isGenerated() ||
                    methodSignature.getStartLineNumber() == null) {
                LOGGER.debug("Method '%s' marked as auto generated, Source method: '%s'", methodIdentifier, methodSourceInfo);
                methodSignature.getClassification().setAutoGenerated(true);
                continue;
            }


            // A null source hash leaves the signature's existing hash and its classification
            // untouched.
            if (methodSourceInfo.getHash() == null) {
                LOGGER.debug("Method '%s' source hash is null hash will not update", methodIdentifier);
                continue;
            }

            methodSignature.setHash(methodSourceInfo.getHash());
            LOGGER.debug("Method '%s' hash updated to '%s'", methodIdentifier, methodSourceInfo.getHash());
        }
    }

    private Map<MethodIdentifier, MethodSourceInfo> createMethodSourceInfoMap(List<MethodNode> methods) {
        Map<MethodIdentifier, MethodSourceInfo> methodSourceInfosMap = new HashMap<>();

        for (MethodNode method : methods) {
            if (method.getCode() != null) {
                MethodSourceInfo methodSourceInfo = new MethodSourceInfo(method);
                MethodIdentifier methodIdentifier = new MethodIdentifier(methodSourceInfo);
                methodSourceInfosMap.put(methodIdentifier, methodSourceInfo);
            }
        }
        return methodSourceInfosMap;
    }

    private Map<MethodIdentifier, MethodSignature> createSignatureMethodsMap(boolean isTrait) {
        List<MethodSignature> signatureMethods = classSignature.getMethods();
        Map<MethodIdentifier, MethodSignature> signatureMethodsMap = new HashMap<>();

        for (MethodSignature methodSignature : signatureMethods) {
            // For traits only the signature side uses TraitMethodIdentifier; the source side
            // always uses the plain MethodIdentifier.
            MethodIdentifier methodIdentifier = isTrait ?
                    new TraitMethodIdentifier(methodSignature) : new MethodIdentifier(methodSignature);
            signatureMethodsMap.put(methodIdentifier, methodSignature);
        }
        return signatureMethodsMap;
    }

    private boolean isScriptFile(ClassNode node) {
        ClassNode superClass = node.getSuperClass();
        // A class counts as a script when its direct superclass is the Script class; a missing or
        // empty superclass name means it is not a script.
        if (superClass == null || StringUtils.isNullOrEmpty(superClass.getName())) {
            return false;
        }
        return superClass.getName().equals(Script.class.getName());
    }

    private boolean isClosure() {
        // Decided from the compiled signature's super name rather than from the AST node, so the
        // answer is the same for every node in the file.
        String superName = classSignature.getSuperName();
        if (StringUtils.isNotEmpty(superName)) {
            return superName.equals(Closure.class.getName());
        }
        return false;
    }

    private boolean isClassNamesEquals(ClassNode node) {
        return className.equals(node.getName());
    }

    private List<MethodNode> getAllMethodsFromClass(ClassNode node) {
        List<MethodNode> methods = node.getMethods();
        List<ConstructorNode> declaredConstructors = node.getDeclaredConstructors();
        // ConstructorNode is a MethodNode, so constructors are matched against signatures just
        // like other methods.
        methods.addAll(declaredConstructors);

        return methods;
    }

    private void normalizeClassName(ClassNode node) {
        if (isScriptFile(node)) {
            setClassNameForScript(node);
        } else if (isTrait(node)) {
            normalizeTraitClassName();
        }
    }

    private boolean isTrait(ClassNode classNode) {
        List<AnnotationNode> annotations = classNode.getAnnotations();

        for (AnnotationNode annotation : annotations) {
            // Compares the annotation's class text exactly with TRAIT_ANNOTATION, so the
            // annotation must resolve to that full name.
            String text = annotation.getClassNode().getText();
            if (text.equals(TRAIT_ANNOTATION)) {
                return true;
            }
        }
        return false;
    }

    private void normalizeTraitClassName() {
        String classSuffix = getTraitClassSuffix();

        if (classSuffix != null) {
            // Example: "com.x.Greeter$Trait$Helper" minus the 13-character suffix gives
            // "com.x.Greeter", which is also written to the signature and to every method.
            int end = className.length() - classSuffix.length();
            String shortClassName = className.substring(0, end);

            classSignature.setClassName(shortClassName);
            className = shortClassName;
            for (MethodSignature method : classSignature.getMethods()) {
                method.setClassName(shortClassName);
            }
        }
    }

    private void setClassNameForScript(ClassNode node) {
        String fullFileName = classSignature.getSourceFile();
        // Example: "Build.groovy" gives "Build". The name must contain ".groovy"; otherwise
        // lastIndexOf returns -1 and substring throws.
        String fileName = fullFileName.substring(0, fullFileName.lastIndexOf(GROOVY_FILE_EXT));

        LOGGER.debug("Class '%s' is a script file class name was set to '%s'. (same as source file)", node.getName(), fileName);
        node.setName(fileName);
    }

    private String getTraitClassSuffix() {
        if (className.endsWith(TRAIT_HELPER_SUFFIX)) {
            return TRAIT_HELPER_SUFFIX;
        } else if (className.endsWith(TRAIT_FIELD_HELPER_SUFFIX)) {
            return TRAIT_FIELD_HELPER_SUFFIX;
        }
        return null;
    }
}
