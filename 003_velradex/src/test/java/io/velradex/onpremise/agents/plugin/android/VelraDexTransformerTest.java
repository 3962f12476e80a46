/*
 * Each test compiles a two-method demo.Calc with the system Java compiler into a temporary classes
 * folder and keeps its original bytes. It also writes the debug merged manifest, fills
 * BuildLifeCycle's shared exec data with a token, build session id and build session data, and
 * builds a VelraDexTransformer on a Gradle Project class defined at runtime. The test then passes
 * the transformer a hand-built TransformInvocation for one variant, whose outputs land under
 * out/<name>, and inspects out/classes and out/generated. Generated classes are loaded through a
 * child class loader and read back through the Configuration and MethodDataProvider interfaces.
 * tearDown resets the shared state and deletes the folder.
 */
package io.velradex.onpremise.agents.plugin.android;

import com.android.build.api.transform.Context;
import com.android.build.api.transform.DirectoryInput;
import com.android.build.api.transform.Format;
import com.android.build.api.transform.QualifiedContent;
import com.android.build.api.transform.SecondaryInput;
import com.android.build.api.transform.Status;
import com.android.build.api.transform.TransformInput;
import com.android.build.api.transform.TransformInvocation;
import com.android.build.api.transform.TransformOutputProvider;
import com.android.build.api.transform.JarInput;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.onpremise.agents.android.spi.Configuration;
import io.velradex.onpremise.agents.android.spi.MethodDataProvider;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.plugin.VelradexPluginExtension;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.stubs.StubToken;
import org.gradle.api.Project;
import org.gradle.api.logging.LoggingManager;
import org.gradle.api.plugins.PluginContainer;
import org.gradle.workers.WorkerExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.tools.ToolProvider;
import java.io.File;
import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

/**
 * Does the Android Gradle plugin's part (a TransformInvocation over a folder of compiled classes) for
 * VelraDexTransformer: the debug variant is instrumented and gets the generated Configuration, MethodDataProvider
 * and Chunk classes; other variants are copied; on an error the original classes are copied back.
 */
public class VelraDexTransformerTest {

    /**
     * Defined once and reused by every test, since a class of the same name can be defined only
     * once in a class loader.
     */
    private static Class<?> projectType;

    private Path dir;
    private Path classes;
    private Path out;
    private byte[] original;
    private VelraDexTransformer transformer;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("velradex-transform");
        Path src = Files.createDirectories(dir.resolve("src/demo"));
        Files.writeString(src.resolve("Calc.java"), "package demo; public class Calc {"
                + " public int add(int a, int b) { return a + b; } public int twice(int a) { return add(a, a); } }");
        classes = dir.resolve("classes");
        // Exit code 0 means Calc.class exists before it is read next; the null streams leave the
        // compiler on the standard input, output and error.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(),
                src.resolve("Calc.java").toString()));
        // Kept so the output can be compared byte for byte when classes are only copied.
        original = Files.readAllBytes(classes.resolve("demo/Calc.class"));
        out = dir.resolve("out");
        // Placed under the build dir as the debug variant's merged manifest; the second test
        // deletes it to make the debug transform fail.
        Path manifest = Files.createDirectories(dir.resolve("build/intermediates/merged_manifests/debug"));
        Files.writeString(manifest.resolve("AndroidManifest.xml"), "<manifest package=\"demo\"/>");

        Project project = project(dir.resolve("build").toFile());
        VelradexPluginExtension velradex = new VelradexPluginExtension(project);
        velradex.setPackagesIncluded("demo.*");
        velradex.setModuleName("app");
        // what the engine's init (token, build session) left for the build
        PluginExecData execData = BuildLifeCycle.getExecData();
        // The token is made for a loopback URL on port 1 and the customer "customer", and both
        // values come back as the generated Configuration's server and customer id.
        execData.setTokenData(TokenParser.parseAndValidate(StubToken.token("http://127.0.0.1:1/api", "customer")));
        execData.setBuildSessionId("bs-1");
        // Build session bs-1 for app demo, build 1 and branch main; bs-1 and main are asserted on
        // the generated Configuration.
        execData.setBuildSessionData(new BuildSessionData("demo", "1", "main", "bs-1", null));
        transformer = new VelraDexTransformer(project, velradex, dir.resolve("android.jar"));
    }

    @After
    public void tearDown() throws Exception {
        // Clears the exec data set in setUp, so no BuildLifeCycle state carries into the next
        // test.
        BuildLifeCycle.resetForTests();
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @Test
    public void instrumentsTheDebugVariantAndGeneratesItsClasses() throws Exception {
        transformer.transform(invocation("debug"));

        byte[] instrumented = Files.readAllBytes(out.resolve("classes/demo/Calc.class"));
        // ISO-8859-1 maps each byte to one char, so the internal class name in the class file's
        // constant pool can be found as a substring.
        assertTrue(new String(instrumented, StandardCharsets.ISO_8859_1).contains("io/velradex/onpremise/agents/android/VelraDex"));
        // The test's class loader is the parent, so the Configuration and MethodDataProvider
        // interfaces the generated classes implement are the same types the casts below use.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {out.resolve("generated").toUri().toURL()}, getClass().getClassLoader())) {
            Configuration configuration = (Configuration) loader.loadClass("io.velradex.onpremise.agent.android.Configuration")
                    .getDeclaredConstructor().newInstance();
            // Each expected value traces to setUp: bs-1 and main come from the build session data,
            // the server and customer from the stub token, and app from the extension's module
            // name.
            assertEquals("bs-1", configuration.getBuildSessionId());
            assertEquals("main", configuration.getBranchName());
            assertEquals("http://127.0.0.1:1/api", configuration.getServer());
            assertEquals("customer", configuration.getCustomerId());
            assertEquals("app", configuration.getModuleName());
            String[][] methods = ((MethodDataProvider) loader.loadClass("io.velradex.onpremise.agent.android.MethodDataProvider")
                    .getDeclaredConstructor().newInstance()).get();
            // Calc has an implicit constructor besides add and twice, so three methods are there
            // to be listed.
            assertTrue(Arrays.deepToString(methods), methods.length >= 3 && Arrays.deepToString(methods).contains("twice"));
        }
        assertTrue(Files.exists(out.resolve("generated/io/velradex/onpremise/agent/android/Chunk0.class")));
    }

    @Test
    public void copiesOtherVariantsAndTheOriginalsOnError() throws Exception {
        // A release run must leave Calc.class byte-identical to the compiled original.
        transformer.transform(invocation("release"));
        assertArrayEquals(original, Files.readAllBytes(out.resolve("classes/demo/Calc.class")));

        // Without the manifest the debug transform fails inside; it must not throw out of
        // transform, must copy the originals back and must generate no Configuration.
        Files.delete(dir.resolve("build/intermediates/merged_manifests/debug/AndroidManifest.xml"));
        transformer.transform(invocation("debug"));
        assertArrayEquals(original, Files.readAllBytes(out.resolve("classes/demo/Calc.class")));
        assertFalse(Files.exists(out.resolve("generated/io/velradex/onpremise/agent/android/Configuration.class")));
    }

    /** What the transform reads of the project: its build dir and (no Android library) plugins. */
    public static class ProjectParts {
        private final File buildDir;

        public ProjectParts(File buildDir) {
            this.buildDir = buildDir;
        }

        public File getBuildDir() {
            return buildDir;
        }

        /**
         * Returns a new mock on each call, whose methods give Mockito's default answers.
         */
        public PluginContainer getPlugins() {
            return mock(PluginContainer.class);
        }
    }

    /**
     * ProjectParts as a Gradle Project: a subclass that only declares the interface, made with ASM (Project's
     * API names groovy-ant's AntBuilder, which is not on this classpath, so it can't be mocked).
     */
    private static synchronized Project project(File buildDir) throws Exception {
        if (projectType == null) {
            // A lookup from this class defines the new class in this class's package and loader,
            // which Lookup.defineClass requires; the generated name lies in that package because
            // it extends ProjectParts' internal name.
            projectType = MethodHandles.lookup().defineClass(projectClass());
        }
        // Calls the one constructor written below, which takes the build dir.
        return (Project) projectType.getConstructor(File.class).newInstance(buildDir);
    }

    private static byte[] projectClass() {
        String parts = Type.getInternalName(ProjectParts.class);
        // With flags 0 nothing is computed, so visitMaxs below supplies the limits; a constructor
        // without branches needs no stack map frames.
        ClassWriter writer = new ClassWriter(0);
        // Class file version 17, public, named after ProjectParts with Project appended, extending
        // ProjectParts and implementing Gradle's Project. No Project methods are written, so
        // calling one that ProjectParts lacks ends in AbstractMethodError.
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, parts + "Project", null, parts, new String[] {"org/gradle/api/Project"});
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "(Ljava/io/File;)V", null, null);
        init.visitCode();
        // Pushes this and the File argument and calls ProjectParts(File), so the superclass stores
        // the build dir.
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitVarInsn(Opcodes.ALOAD, 1);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, parts, "<init>", "(Ljava/io/File;)V", false);
        init.visitInsn(Opcodes.RETURN);
        // Two stack slots for this and the file, and two locals for this and the argument.
        init.visitMaxs(2, 2);
        init.visitEnd();
        writer.visitEnd();
        return writer.toByteArray();
    }

    /** The host's part: one folder of compiled classes as input, outputs under out/<name>. */
    private TransformInvocation invocation(String variant) {
        // One directory input named classes, holding the compiled classes folder with no changed
        // files, as CLASSES content in PROJECT scope; getContentLocation turns its name into
        // out/classes.
        DirectoryInput directory = new DirectoryInput() {
            public Map<File, Status> getChangedFiles() { return Collections.emptyMap(); }
            public String getName() { return "classes"; }
            public File getFile() { return classes.toFile(); }
            public Set<ContentType> getContentTypes() { return Collections.singleton(DefaultContentType.CLASSES); }
            public Set<? super Scope> getScopes() { return Collections.singleton(Scope.PROJECT); }
        };
        TransformInput input = new TransformInput() {
            public Collection<JarInput> getJarInputs() { return Collections.emptyList(); }
            public Collection<DirectoryInput> getDirectoryInputs() { return Collections.singleton(directory); }
        };
        TransformOutputProvider outputs = new TransformOutputProvider() {
            // Removes out recursively, children first; an IOException while walking is rethrown
            // unchecked.
            public void deleteAll() {
                if (Files.exists(out)) {
                    try (Stream<Path> paths = Files.walk(out)) {
                        paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                    } catch (java.io.IOException e) {
                        throw new java.io.UncheckedIOException(e);
                    }
                }
            }
            public File getContentLocation(String name, Set<QualifiedContent.ContentType> types,
                                           Set<? super QualifiedContent.Scope> scopes, Format format) {
                // The location depends only on the name, so classes go to out/classes and content
                // named generated goes to out/generated, where the test looks for it.
                return out.resolve(name).toFile();
            }
        };
        Context context = new Context() {
            public LoggingManager getLogging() { return null; }
            public File getTemporaryDir() { return dir.toFile(); }
            // Both the path and the variant name carry the variant; for release the path is
            // :app:transformClassesWithVelradexForrelease.
            public String getPath() { return ":app:transformClassesWithVelradexFor" + variant; }
            public String getProjectName() { return "app"; }
            public String getVariantName() { return variant; }
            public WorkerExecutor getWorkerExecutor() { return null; }
        };
        return new TransformInvocation() {
            public Context getContext() { return context; }
            public Collection<TransformInput> getInputs() { return Collections.singleton(input); }
            public Collection<TransformInput> getReferencedInputs() { return Collections.emptyList(); }
            public Collection<SecondaryInput> getSecondaryInputs() { return Collections.emptyList(); }
            public TransformOutputProvider getOutputProvider() { return outputs; }
            // Not incremental, which matches the empty changed-files map of the directory input.
            public boolean isIncremental() { return false; }
        };
    }
}
