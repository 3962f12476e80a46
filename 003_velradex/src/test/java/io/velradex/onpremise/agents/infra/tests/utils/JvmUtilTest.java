/*
 * Tests JvmUtils.getApplicationJarFile and JvmUtils.resolveJavaPath by setting the
 * sun.java.command, java.home and sl.java.home system properties before each call. setup saves the
 * current run command and java.home, and cleanup puts both back and clears sl.java.home. This
 * keeps one test's property changes from leaking into the next. The main-class test also adds the
 * dummy jar to the system class loader, and that change lasts for the rest of the JVM.
 */
package io.velradex.onpremise.agents.infra.tests.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;
import io.velradex.onpremise.agents.java.agent.test.infra.TestEnvCommons;
import io.velradex.onpremise.agents.java.agent.test.infra.junit.JUnitTestBase;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JvmUtilTest extends JUnitTestBase {

  /**
   * A jar path followed by flags and a glob. The jar must still be found, so the arguments after
   * it must not be mistaken for the jar.
   */
  private static final String BUILD_SCANNER_COMMAND = "src/test/resources/JvmUtilTests/dummy-app.jar -scan -r -workspacepath . -fi *.class";

  private static final String BOOTSTRAPPER_COMMAND = "src/test/resources/JvmUtilTests/dummy-app.jar";

  private static final String[] VALID_JAR_CMDs = {BUILD_SCANNER_COMMAND, BOOTSTRAPPER_COMMAND};

  private static final String DUMMY_JAR = PathUtils.join(TestEnvCommons.TEST_RESOURCES, "JvmUtilTests",
      "dummy-app.jar");

  private static final String DUMMY_MAIN_CLASS_NAME = "org.some.App";

  private static final String DUMMY_MAIN_CLASS_NAME_WTIH_DOTJAR = "org.some.jargon.App";

  private static final String RUN_MAIN_CLASS_COMMAND = DUMMY_MAIN_CLASS_NAME;

  private static final String RUN_MAIN_CLASS_COMMAND_WITH_ARGS = DUMMY_MAIN_CLASS_NAME + " arg1 arg2";

  /**
   * Here ".jar" appears only in an argument, yet the test still expects the dummy jar. So a
   * trailing argument ending in .jar must not be returned as the application jar.
   */
  private static final String RUN_MAIN_CLASS_COMMAND_WITH_DOTJAR_IN_ARGS = DUMMY_MAIN_CLASS_NAME + " arg2.jar";

  /**
   * The class name contains ".jar" inside "jargon", so a plain substring match on ".jar" must not
   * treat it as a jar command.
   */
  private static final String RUN_MAIN_CLASS_COMMAND_WITH_CLASSNAME_CONTAINING_DOTJAR =
      DUMMY_MAIN_CLASS_NAME_WTIH_DOTJAR;

  private static final String[] VALID_MAIN_CLASS_CMDs =
      {RUN_MAIN_CLASS_COMMAND, RUN_MAIN_CLASS_COMMAND_WITH_ARGS, RUN_MAIN_CLASS_COMMAND_WITH_CLASSNAME_CONTAINING_DOTJAR, RUN_MAIN_CLASS_COMMAND_WITH_DOTJAR_IN_ARGS};

  private static final String ADD_URL_METHOD_NAME = "addURL";

  private String savePropValue;
  private String saveJavaHomeValue;

  @Before
  public void setup() {
    savePropValue = JvmUtils.getRunCommand();
    saveJavaHomeValue = getJavaHome();
  }

  @After
  public void cleanup() {
    System.setProperty("sun.java.command", savePropValue);
    System.setProperty("java.home", saveJavaHomeValue);
    System.clearProperty("sl.java.home");
  }

  // ***** jar command tests *****

  @Test
  public void getJarArgValue_validJarCommand_jarValueFound() {
    for (String cmd : VALID_JAR_CMDs) {
      testValidJarCommand(cmd);
    }
  }

  private void testValidJarCommand(String jarCommand) {
    System.setProperty("sun.java.command", jarCommand);
    File jarValue = JvmUtils.getApplicationJarFile();
    assertTrue(jarValue.getName().endsWith("jar"));
  }

  // ***** main class command tests *****

  @Test
  public void getJarArgValue_validMainClassCommand_jarValueFound() throws Exception {
    // Main-class commands are expected to resolve to the jar that holds the class. The dummy jar
    // therefore has to be on the system class path before any of them run.
    addDummyJarToClassPath();
    for (String cmd : VALID_MAIN_CLASS_CMDs) {
      testValidMainClassCommand(cmd);
    }
  }

  private void addDummyJarToClassPath() throws Exception {
    URL dummyJarUrl = new File(DUMMY_JAR).toURI().toURL();
    URLClassLoader classLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
    // addURL is protected on URLClassLoader, so it is reached through reflection and made
    // accessible before it is invoked.
    Method method = java.net.URLClassLoader.class.getDeclaredMethod(ADD_URL_METHOD_NAME, URL.class);
    method.setAccessible(true);
    method.invoke(classLoader, dummyJarUrl);
  }

  private void testValidMainClassCommand(String jarCommand) {
    System.setProperty("sun.java.command", jarCommand);
    File jarValue = JvmUtils.getApplicationJarFile();
    // Each main-class command, with or without arguments, must resolve to this same dummy jar
    // path.
    assertEquals(DUMMY_JAR, jarValue.getAbsolutePath());

  }

  // ***** unexpected args tests ********************

  @Test
  public void getJarArgValue_invalidJarCommand_returnsNull() {
    // Neither a jar token nor a class name is present, so no file is expected.
    System.setProperty("sun.java.command", "no jar here");
    File jarValue = JvmUtils.getApplicationJarFile();
    assertNull(jarValue);
  }

  @Test
  public void getJarArgValue_nullCommand_returnsNull() {
    System.clearProperty("sun.java.command");
    File jarValue = JvmUtils.getApplicationJarFile();
    assertNull(jarValue);
  }

  @Test
  public void getJarArgValue_invalidMainClassName_returnsNull() {
    System.setProperty("sun.java.command", "this-is-not-even-a-valid-class-name");
    File jarValue = JvmUtils.getApplicationJarFile();
    assertNull(jarValue);
  }

  @Test
  public void resolveJavaHome_defaultJavaHome_valueIsAsDefault() {
    // With java.home unchanged, the resolved path must start with it and end with "java", for
    // example a java.home of "/opt/jdk" and "/opt/jdk/bin/java".
    assertJavaPath(saveJavaHomeValue);

  }

  @Test
  public void resolveJavaPath_javaHomeEmptySlJavaHomeDefined_valueIsAsSLJavaHome() {
    // With java.home cleared, sl.java.home is expected to take its place as the prefix.
    System.clearProperty("java.home");
    String fakeJavaHome = "/fake/java";
    System.setProperty("sl.java.home", "/fake/java");
    assertJavaPath("/fake/java");
  }

  @Test
  public void resolveJavaPath_anyJavaHomePropIsDefined_valueIsJava() {
    // With neither property set, the result must both start and end with "java", so a bare "java"
    // command passes.
    System.clearProperty("java.home");
    assertJavaPath("java");
  }

  /**
   * Only the prefix and the suffix are checked; whatever lies between them, such as a bin
   * directory, is not verified.
   */
  private void assertJavaPath(String expectedJavaHome) {
    String javaPath = JvmUtils.resolveJavaPath();
    assertTrue(String.format("java.home value does not start with '%s', received: '%s'",
        expectedJavaHome, javaPath), javaPath.startsWith(expectedJavaHome));
    assertTrue(String.format("java.home value does not end with '%s', received: '%s'",
        "java", javaPath), javaPath.endsWith("java"));
  }

  private static String getJavaHome() {
    return System.getProperty("java.home");
  }
}
