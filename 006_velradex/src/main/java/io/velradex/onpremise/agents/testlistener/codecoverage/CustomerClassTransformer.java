/*
 * A JVM ClassFileTransformer that decides for each loaded or redefined class whether to rewrite
 * its bytecode. Classes that pass the filter get a signature; TestClassTransformer tries them as
 * test classes first, and their ignored tests are reported and recorded. Any other class is woven
 * with ASM for code coverage through CodeCoverageClassVisitor. The include, exclude and
 * excluded-method patterns are built once in the constructor from the configuration, and the
 * nested filter reads them back through its outer-instance reference. Returning null leaves the
 * class unchanged, so every skip or failure path returns null.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureHelper;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.events.cockpit.TestsIgnoredByCustomerEvent;
import io.velradex.onpremise.agents.infra.configuration.CIProps;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebug;
import io.velradex.onpremise.agents.testlistener.codecoverage.visitors.CodeCoverageClassVisitor;
import io.velradex.onpremise.agents.testlistener.codecoverage.visitors.MethodVisitorException;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.onpremise.agents.testlistener.main.MockDetector;
import io.velradex.onpremise.agents.tests.IgnoredTest;
import io.velradex.onpremise.agents.tests.IgnoredTestsDictionary;
import io.velradex.onpremise.agents.tests.IgnoredTestsUtils;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.instrumentation.RenamedMethodKey;
import io.velradex.onpremise.agents.tia.instrumentation.TestClassTransformer;
import lombok.AllArgsConstructor;
import lombok.Getter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * bytecode transformer used to instrument classes for code coverage
 * classes are eligible only if they match an inclusion filter and does not match an exclusion filter
 *
 */
public class CustomerClassTransformer implements ClassFileTransformer {

    private final static Logger LOG = LogFactory.getLogger(CustomerClassTransformer.class);
    private TestListenerConfiguration configurationData;
    private ICodeCoverageManager codeCoverageManager;
    private TIAManager tiaManager;
    private WildcardPattern includes; // inclusion matcher
    private WildcardPattern excludes; // exclusion matcher
    /**
     * Built from excludedMethods' comma-joined value and rebuilt whenever a failing method is
     * appended, so later classes also skip that method.
     */
    private WildcardPattern excludedMethodsPattern;
    private ExcludedClassMethods excludedMethods;
    /**
     * Read once from a system property that defaults to false; when true, the filter never applies
     * the exclude pattern.
     */
    private final boolean ignoreExcludedPackages;
    private CustomerClassTransformFilter classFilter;

    /**
     * Volatile so that a value set on one class-loading thread is seen by the others; it gates the
     * first-coverage-instrumentation event.
     */
    private volatile boolean codeCoverageStarted = false;
    /**
     * One map instance is shared by every TestClassTransformer this transformer creates, so it
     * lives across all transform calls.
     */
    private final Map<RenamedMethodKey, String> renamedMethods;
    private final IgnoredTestsDictionary ignoredTestsDictionary;
    /**
     * Built once from the line-coverage, ignore-generated-code and JMockit flags, and reused for
     * every class signature.
     */
    private final ClassSignatureFactory.SignatureConfiguration coverageSignatureConfiguration;

    public CustomerClassTransformer(TestListenerConfiguration configurationData, ICodeCoverageManager codeCoverageManager, TIAManager tiaManager, IgnoredTestsDictionary ignoredTestsDictionary) {
        this.ignoreExcludedPackages = SystemPropertiesHelper.getBoolProperty("sl.ignoreExclusionsInTests", false);
        this.configurationData = configurationData;
        this.codeCoverageManager = codeCoverageManager;
        this.tiaManager = tiaManager;
        // The filter holds this instance and reads includes and excludes only when it is called;
        // these are assigned in initExcludesIncludes below, before any transform call can reach
        // the filter.
        this.classFilter = new CustomerClassTransformFilter(this, ignoreExcludedPackages);
        // Must be created before initExcludesIncludes, which reads its value to build
        // excludedMethodsPattern.
        this.excludedMethods = new ExcludedClassMethods(configurationData.getExcludedClassMethods());
        initExcludesIncludes();
        renamedMethods = new HashMap<>();
        this.ignoredTestsDictionary = ignoredTestsDictionary;
        this.coverageSignatureConfiguration = ClassSignatureFactory.SignatureConfiguration.createCoverageConfig(
                configurationData.getFeaturesData().getEnableLineCoverage(),
                configurationData.getFeaturesData().getIgnoreAutoGeneratedCode(),
                configurationData.getFeaturesData().getEnableJMockitCheck()
        );
    }

    /*
    * Init Includes & Excludes
    * */
    private void initExcludesIncludes() {

        // Parse includes
        this.includes = new WildcardPattern(configurationData.getIncludes());

        // Outside the unit-tests stage, standard JDK, Scala, Netty, bytecode-library,
        // test-framework, Apache and Eclipse packages are merged into the configured excludes, so
        // such classes never reach the coverage weaver.
        if (!configurationData.isUnitTestsStage()) {
            configurationData.mergeExcludes("java.*, javax.*, net.java.*, scala.*, io.netty.*, sun.*, com.sun.*, net.bytebuddy.*, org.objectweb.asm*, org.junit*, org.testng*, org.apache*, org.eclipse.*, *javassist*, *powermock*");
            LOG.info("Added more excluded packages for none-default test stage: {}", configurationData.getExcludes());
            // This additional exclude entry is merged only when CI properties are not in use.
            if (!CIProps.useCIProperties()) {
                configurationData.mergeExcludes("io.velradex*");
            }
        }

        // Parse excludes
        this.excludes = new WildcardPattern(configurationData.getExcludes());

        // Parse excluded methods
        this.excludedMethodsPattern = new WildcardPattern(excludedMethods.getValue());

    }

    /*
    * Transform
    * */
    @Override
    public byte[] transform(ClassLoader classLoader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classFileBuffer) throws IllegalClassFormatException {

        // Convert the class name to a dot-delimited class name.
        String dotClassName = ClassVisitorHelper.slashToDot(className);

        // Check if the class being transformed is eligible to be instrumented
        if(!classFilter.shouldWeave(dotClassName, classLoader, protectionDomain)){
            return null; //doesn't mean there's no instrumentation
        }

        // MockDetector is consulted only when info or debug logging is on and the class is being
        // redefined; the result is used only for the log line.
        boolean isMockCall = false;
        if ((LOG.isInfoEnabled() || LOG.isDebugEnabled()) && classBeingRedefined != null) {
            isMockCall = MockDetector.isMockCall(); // don't call if unnecessary
            if (isMockCall) {
                LOG.info("Class '{}' is being redefined due to mock-call", className);
            }
        }

        // For redefinitions only, and only when the footprints debug flag asks for it, the
        // incoming bytecode is logged together with a stack trace.
        if (classBeingRedefined != null && FootprintsDebug.CONFIG.isLogRedefinedClassBytecode()) {
            FootprintsDebug.CONFIG.logClassBytecodeAndStacktrace(className, classFileBuffer);
        }

        try {
            ClassSignature classSig = createClassSignature(className, classFileBuffer);  // create class signature, this will be used in every case

            //first try to instrument test class and return the transformed buffer if transformed
            TestClassTransformer.TestTransformResult transformResult = tryTransformTestClass(className, classFileBuffer, classSig);

            //transformer succeeded in transforming a test class.
            if (transformResult.isTestClass()) {
                // Ignored tests are read from the class signature, announced through a lifecycle
                // event, and added to the shared dictionary before the test-class bytes are
                // returned.
                Set<IgnoredTest> ignoredTests = IgnoredTestsUtils.extractFromClassSignature(classSig);

                //report ignored tests
                AgentLifeCycle.notifyEvent(new TestsIgnoredByCustomerEvent(ignoredTests, 0L));
                ignoredTestsDictionary.add(ignoredTests);

                return transformResult.getTransformed(); //return the transformed bytes for the test class.
            }

            // In this stage shouldWeave checked excludes only, because it passed
            // isUnitTestsStage() as matchIncludedPackages. Test classes therefore got through
            // without an include match, and non-test classes must match the includes here and must
            // not carry a Generated annotation when that option is on.
            if (!configurationData.isUnitTestsStage()) {
                // For production, filter out classes with excluded scopes
                if (!classFilter.matchPackagesFilter(dotClassName, true) || //skip instrument for all the not matching included scopes
                    classFilter.skipInstrumentIfGeneratedCode(classSig)) {  //skip instrument in case of classes with "Generated" annotation
                    return null;
                }
            }
            // In the unit-tests stage, shouldWeave has already required an include match, so every
            // non-test class goes straight to coverage weaving.
            return transformImplClass(classLoader, className, classFileBuffer, classBeingRedefined != null, classSig);

        } catch (Throwable e) {
            // Any Throwable, including errors from ASM, is turned into a lifecycle warning whose
            // text says whether the class was being redefined; the method then falls through and
            // returns null.
            AgentLifeCycle.notifyExceptionWarning(CustomerClassTransformer.class, String.format("Failed instrument for code coverage %sclass '%s'", (classBeingRedefined != null) ? "redefined " : "", className), e);
        }
        return null;
    }

    /*
    * Creates the class signature of the original class
    * */
    protected ClassSignature createClassSignature(String regularClassName, byte[] bytes) {
        LOG.trace("createClassSignature - resourceName:  '{}'", regularClassName);
        // The signature is read from a stream over the original, not yet instrumented, buffer.
        InputStream stream = new ByteArrayInputStream(bytes);
        ClassSignature classSig = ClassSignatureFactory.createCoverageSignature(stream, coverageSignatureConfiguration);
        LOG.trace("Created signature: '{}'", classSig);
        return classSig;
    }

    protected TestClassTransformer.TestTransformResult tryTransformTestClass(String className, byte[] classFileBuffer, ClassSignature classSig) {
        // A new TestClassTransformer is built for every class; its result tells whether the bytes
        // were a test class, and only in that case are its transformed bytes used.
        TestClassTransformer testTransformer = new TestClassTransformer(this.tiaManager, className,
                classFileBuffer,
                classSig,
                this.configurationData.isShowBytecodeBeforeInstrumentation(),
                AgentManager.getTestExecutionController(),
                renamedMethods,
                this.configurationData.getTiaSettings().getEnableJUnit3StyleTests(),
                this.configurationData.getInstrumentationSettings());
        testTransformer.setTestNgClassWriterFlag(this.configurationData.getFeaturesData().getTestNgClassWriterFlag());
        testTransformer.setTestNgClassReaderFlag(this.configurationData.getFeaturesData().getTestNgClassReaderFlag());
        testTransformer.setTestNgShadeForPowermock(this.configurationData.getFeaturesData().isTestNgShadeForPowermock());
        return testTransformer.transform();
    }

    protected byte[] transformImplClass(ClassLoader classLoader, String className, byte[] classFileBuffer, boolean isAlreadyLoaded, ClassSignature classSig) {
        // The dumps before and after instrumentation are controlled by two separate configuration
        // switches.
        if (configurationData.isShowBytecodeBeforeInstrumentation()) {
            ClassDumper.dumpClass(className, classFileBuffer);
        }

        byte[] transformed = applyCodeCoverage(classFileBuffer, isAlreadyLoaded, classSig, classLoader);

        if (configurationData.isShowBytecodeAfterInstrumentation()) {
            ClassDumper.dumpClass(className, transformed);
        }
        // The event is sent after the first successful coverage weave.
        if (!codeCoverageStarted) {
            codeCoverageStarted = true;
            AgentLifeCycle.notifyEvent(AgentEventCode.FIRST_COVERAGE_INSTRUMENTATION_PERFORMED);
        }
        return transformed;
    }

    /*
    * Code Coverage
    * */
    protected byte[] applyCodeCoverage(byte[] classFileBuffer, boolean isAlreadyLoaded, ClassSignature classSig, ClassLoader classLoader) {
        try {
            // COMPUTE_MAXS makes ASM recompute max stack and locals, which line coverage needs;
            // with 0, ASM keeps the values the visitor passes through.
            int classWriterFlag = (configurationData.getFeaturesData().getEnableLineCoverage() ? ClassWriter.COMPUTE_MAXS : 0);
            // *** First, instrument the class for code coverage
            ClassReader cr = new ClassReader(classFileBuffer);
            // Passing the reader to the writer lets ASM copy the original constant pool into the
            // output.
            ClassWriter cw = new ClassWriter(cr, classWriterFlag);
            CodeCoverageClassVisitor codeCoverageClassVisitor =
                    new CodeCoverageClassVisitor(cw, classSig, codeCoverageManager, configurationData.getFeaturesData().getEnableLineCoverage(), excludedMethodsPattern);

            // Accept the visitor (and visit the chain)
            cr.accept(codeCoverageClassVisitor, ClassReader.EXPAND_FRAMES);

            // Coverage instrumentation finished, now we check to see how it went and print feedback
            if (codeCoverageClassVisitor.getMethodsSumry().getInstrumented() > 0) {
                LOG.info("Class '{}' was instrumented{} for code coverage ({}), {}", classSig.getClassName(),
                        isAlreadyLoaded ? " (redefined)" : "",
                        codeCoverageClassVisitor.getMethodsSumry(),
                        ClassLoaderPrinter.toString(classLoader));
            } else {
                LOG.info("Class '{}' methods weren't instrumented for code coverage (total methods:{})", classSig.getClassName(), codeCoverageClassVisitor.getMethodsSumry().getTotal());
            }
            return cw.toByteArray();
        } catch (MethodVisitorException e) {
            // When a method cannot be woven, its name is appended to the exclusion list and the
            // pattern is rebuilt. The whole class is then woven again from the untouched original
            // buffer. For example, a value of "a.B.m" with a failure in "c.D.n" becomes
            // "a.B.m,c.D.n".
            excludedMethods.appendExcludedClassMethod(e.getClassMethodName());
            excludedMethodsPattern = new WildcardPattern(excludedMethods.getValue());
            return applyCodeCoverage(classFileBuffer, isAlreadyLoaded, classSig, classLoader);
        }
    }


    /*
    * Excluded Class Methods
    * */
    @Getter
    public static class ExcludedClassMethods{

        private static Logger LOG = LogFactory.getLogger(ExcludedClassMethods.class);

        private String value;

        ExcludedClassMethods(String configurationValue) {
            this.value = configurationValue;
        }

        /**
         * When the current value is empty, no leading comma is written, so appending "x.Y.z" to an
         * empty value gives "x.Y.z".
         */
        void appendExcludedClassMethod(String excluded) {
            StringBuilder builder = new StringBuilder();
            if (StringUtils.isNotEmpty(value)) {
                builder.append(value)
                        .append(",");
            }

            builder.append(excluded);
            value = builder.toString();
            LOG.info("Value {} was appended to excludedClassMethods and will not be instrumented for code-coverage", excluded);
        }
    }

    /*
    * The CustomerClassTransformFilter decides whether to instrument code for coverage or not.
    * based on the following checks, all conditions must be true:
    * - code coverage instrumentation flag is true.
    * - class matches at least one included packages/classes
    * - class doesn't match any excluded packages/classes
    * - class is not generated code
    * */
    @AllArgsConstructor
    public static class CustomerClassTransformFilter {
        private CustomerClassTransformer transformer;
        private boolean ignoreExclusionsInTests;
        private static final String GENERATED = "Generated";

        /**
         * Checks run in order: the coverage feature flag, then the packages, then the jar.
         * Includes are required here only in the unit-tests stage.
         */
        public boolean shouldWeave(String className, ClassLoader classLoader, ProtectionDomain protectionDomain) {
            return isCodeCoverageEnable() &&
                    matchPackagesFilter(className, isUnitTestsStage()) &&
                    matchJarFilter(className, protectionDomain);
        }

        /**
         * An excluded class returns false before includes are considered, unless exclusions are
         * ignored. With matchIncludedPackages false, any class that is not excluded returns true.
         * For example, if "com.x.Foo" matches neither pattern, it passes when
         * matchIncludedPackages is false and fails when it is true.
         */
        public boolean matchPackagesFilter(String className, boolean matchIncludedPackages){
            //match excluded package
            if (!ignoreExclusionsInTests && isExcludedPackage(className)) {
                //ignore matched as included package if it matches an excluded package
                return false;
            }


            // If we shouldn't match included packages we return true since it matches none excluded scopes
            if (!matchIncludedPackages) {
                return true;
            }

            //match included package
            boolean isMatching = isIncludedPackage(className);
            if(!isMatching){
                LOG.trace("Class '{}' packages does not match included packages", className);
            }

            return isMatching;
        }

         /**
          * Private, yet called from the outer transform method, which Java allows within one
          * top-level class.
          */
         private boolean skipInstrumentIfGeneratedCode(ClassSignature classSignature) {
            boolean ignoreAutoGeneratedCode = transformer.configurationData.getFeaturesData().getIgnoreAutoGeneratedCode();
            return ignoreAutoGeneratedCode && ClassSignatureHelper.hasClassAnnotation(classSignature, GENERATED);
        }

        /**
         * Uses a plain substring test on the code-source URL. For example, an exclude value of
         * "foo.jar" skips classes loaded from "file:/app/lib/foo.jar". Classes with no resolvable
         * location always pass.
         */
        private boolean matchJarFilter(final String className, ProtectionDomain protectionDomain){
            if (transformer.configurationData.getJarToExclude() != null){
                URL location = getClassSource(protectionDomain);
                if(location != null && location.toString().contains(transformer.configurationData.getJarToExclude())){
                    LOG.info("Skipping weaving of class '{}' since its JAR is excluded. Jar: '{}'", className, location);
                    return false;
                }
            }
            return true;
        }

        //region Verify flags
        private boolean isCodeCoverageEnable(){
            return transformer.configurationData.getFeaturesData().getEnableCodeCoverage();
        }

        private boolean isUnitTestsStage(){
            return transformer.configurationData.isUnitTestsStage();
        }
        //endregion

        //region Verify matching packages/scopes
        private boolean isExcludedPackage(final String className) {
            return transformer.excludes.matches(className);
        }

        private boolean isIncludedPackage(String className) {
            return transformer.includes.matches(className);
        }
        //endregion

        //region Jar filtering
        private URL getClassSource(ProtectionDomain protectionDomain) {
            // With no protection domain or no code source, null is returned, and the jar filter
            // then lets the class through.
            if (protectionDomain == null){
                return null;
            }
            final CodeSource codeSource = protectionDomain.getCodeSource();
            if (codeSource != null) {
                return codeSource.getLocation();
            }
            return null;
        }
        //endregion
    }


}
