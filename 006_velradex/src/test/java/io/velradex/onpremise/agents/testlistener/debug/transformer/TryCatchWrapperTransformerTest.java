/*
 * Compiles a small class whose method merges two sibling types, then runs the try-catch wrapping
 * transformer on its bytes and checks that the result is not the input array.
 */
package io.velradex.onpremise.agents.testlistener.debug.transformer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.tools.ToolProvider;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class TryCatchWrapperTransformerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void wrapsAnApplicationClassWhoseFramesMergeItsOwnTypes() throws Exception {
        File classes = folder.newFolder("classes");
        Path source = folder.newFolder("src").toPath().resolve("Shapes.java");
        // The two branches assign Circle or Square to s, so the frame at the return must merge
        // them to Shape, a type that only the application loader knows.
        Files.writeString(source, "package com.acme; class Shape {} class Circle extends Shape {} class Square extends Shape {}"
                + " public class Shapes { public Shape pick(boolean round) { Shape s; if (round) { s = new Circle(); } else { s = new Square(); } return s; } }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), source.toString()));

        // A null parent leaves the bootstrap classes and the compiled folder as the only places
        // this loader looks.
        try (URLClassLoader application = new URLClassLoader(new URL[] {classes.toURI().toURL()}, null)) {
            byte[] original = Files.readAllBytes(classes.toPath().resolve("com/acme/Shapes.class"));
            byte[] wrapped = new TryCatchWrapperTransformer("com.acme.Shapes").transform(application, "com/acme/Shapes", null, null, original);
            assertNotSame(original, wrapped);
        }
    }
}
