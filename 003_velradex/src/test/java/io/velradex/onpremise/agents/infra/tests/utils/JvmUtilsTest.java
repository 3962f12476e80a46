/*
 * Tests how JvmUtils finds the application jar and the java executable by rewriting process-wide
 * system properties before each call. getApplicationJarFile is driven through sun.java.command,
 * which holds either a jar path with optional arguments or a main class name that has to be found
 * on the class path. resolveJavaPath is driven through java.home and sl.java.home. setup saves the
 * original values, and cleanup writes them back and clears sl.java.home so that one test's
 * settings do not leak into the next.
 */
package io.velradex.onpremise.agents.infra.tests.utils;

import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;
import io.velradex.onpremise.agents.java.agent.test.infra.TestEnvCommons;
import io.velradex.onpremise.agents.java.agent.test.infra.junit.JUnitTestBase;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class JvmUtilsTest extends JUnitTestBase {

  /**
   * The first token is the jar path and the rest are plain arguments; the test only checks that
   * the returned name ends with jar.
   */
  private static final String BUILD_SCANNER_COMMAND = "src/test/resources/JvmUtilTests/dummy-app.jar -scan -r -workspacepath . -fi *.class";
  private static final String BOOTSTRAPPER_COMMAND = "src/test/resources/JvmUtilTests/dummy-app.jar";

  private static final String[] VALID_JAR_CMDs = { BUILD_SCANNER_COMMAND, BOOTSTRAPPER_COMMAND };

  private static final String DUMMY_JAR =  PathUtils.join(TestEnvCommons.TEST_RESOURCES, "JvmUtilTests", "dummy-app.jar");

  private static final String DUMMY_MAIN_CLASS_NAME = "org.some.App";

  /**
   * Contains .jar as a substring, through .jargon, yet is a class name; the test still expects the
   * dummy jar, not a path read from the text.
   */
  private static final String DUMMY_MAIN_CLASS_NAME_WTIH_DOTJAR = "org.some.jargon.App";

  private static final String RUN_MAIN_CLASS_COMMAND = DUMMY_MAIN_CLASS_NAME;

  private static final String RUN_MAIN_CLASS_COMMAND_WITH_ARGS = DUMMY_MAIN_CLASS_NAME + " arg1 arg2";

  /**
   * Here .jar appears in an argument after the class name; the test expects the class's jar, not
   * this argument.
   */
  private static final String RUN_MAIN_CLASS_COMMAND_WITH_DOTJAR_IN_ARGS = DUMMY_MAIN_CLASS_NAME + " arg2.jar";

  private static final String RUN_MAIN_CLASS_COMMAND_WITH_CLASSNAME_CONTAINING_DOTJAR = DUMMY_MAIN_CLASS_NAME_WTIH_DOTJAR;

  private static final String[] VALID_MAIN_CLASS_CMDs =  { RUN_MAIN_CLASS_COMMAND,
      RUN_MAIN_CLASS_COMMAND_WITH_ARGS,
      RUN_MAIN_CLASS_COMMAND_WITH_CLASSNAME_CONTAINING_DOTJAR,
      RUN_MAIN_CLASS_COMMAND_WITH_DOTJAR_IN_ARGS,
   };

  private static final String ADD_URL_METHOD_NAME = "addURL";

  private String  savePropValue;

  private String  saveJavaHomeValue;

  private JvmUtils instance;

  @Before
  public void setup() {
    // Whatever getRunCommand returns is kept so that cleanup can write it back into
    // sun.java.command.
    savePropValue = JvmUtils.getRunCommand();
    saveJavaHomeValue = getJavaHome();
    instance = new JvmUtils();
  }

  @After
  public void cleanup() {
    System.setProperty("sun.java.command", savePropValue);
    System.setProperty("java.home", saveJavaHomeValue);
    // Only one test sets sl.java.home, so it is cleared rather than restored.
    System.clearProperty("sl.java.home");
  }

  @Test
  public void getJarArgValue_validJarCommand_jarValueFound() {
    for (String cmd : VALID_JAR_CMDs) {
      testValidJarCommand(cmd);
    }
  }

  private void testValidJarCommand(String jarCommand) {
    System.setProperty("sun.java.command", jarCommand);
    File jarValue = instance.getApplicationJarFile();

    // Only the suffix of the name is checked, not the full path.
    Assert.assertTrue(jarValue.getName().endsWith("jar"));
  }

  @Test
  public void getJarArgValue_validMainClassCommand_jarValueFound() throws Exception {
    // The main class names can be resolved to a jar only once that jar is on the system class
    // loader's path.
    addDummyJarToClassPath();

    for (String cmd : VALID_MAIN_CLASS_CMDs) {
      testValidMainClassCommand(cmd);
    }
  }

  private void addDummyJarToClassPath() throws Exception {
    URL dummyJarUrl = new File(DUMMY_JAR).toURI().toURL();
    URLClassLoader classLoader = (URLClassLoader)ClassLoader.getSystemClassLoader();
    // addURL is protected on URLClassLoader, so it is looked up by reflection and made accessible
    // before being invoked.
    Method method= URLClassLoader.class.getDeclaredMethod(ADD_URL_METHOD_NAME, URL.class);
    method.setAccessible(true);
    method.invoke(classLoader, dummyJarUrl);
  }

  private void testValidMainClassCommand(String jarCommand) {
    System.setProperty("sun.java.command", jarCommand);
    File jarValue = instance.getApplicationJarFile();
    // The expectation is compared with an absolute path, so it holds only if DUMMY_JAR is itself
    // built from an absolute resources path.
    Assert.assertEquals(DUMMY_JAR, jarValue.getAbsolutePath());
  }

  @Test
  public void getJarArgValue_invalidJarCommand_returnsNull() {
    // No token ends in jar and the first token names no class on the path, so null is expected.
    System.setProperty("sun.java.command", "no jar here");
    File jarValue = instance.getApplicationJarFile();

    Assert.assertNull(jarValue);
  }

  @Test
  public void getJarArgValue_nullCommand_returnsNull() {
    // With the property absent, the lookup is expected to give null rather than fail.
    System.clearProperty("sun.java.command");
    File jarValue = instance.getApplicationJarFile();

    Assert.assertNull(jarValue);
  }

  @Test
  public void getJarArgValue_invalidMainClassName_returnsNull() {
    System.setProperty("sun.java.command", "this-is-not-even-a-valid-class-name");
    File jarValue = instance.getApplicationJarFile();

    Assert.assertNull(jarValue);
  }

  @Test
  public void resolveJavaHome_defaultJavaHome_valueIsAsDefault() {
    assertJavaPath(saveJavaHomeValue);
  }

  @Test
  public void resolveJavaPath_javaHomeEmptySlJavaHomeDefined_valueIsAsSLJavaHome() {
    // java.home is empty
    System.clearProperty("java.home");
    // sl.java.home is set
    String fakeJavaHome = "/fake/java";
    // With java.home cleared, sl.java.home is the fallback: the result must start with /fake/java
    // and end with java.
    System.setProperty("sl.java.home", fakeJavaHome);

    assertJavaPath(fakeJavaHome);
  }

  @Test
  public void resolveJavaPath_anyJavaHomePropIsDefined_valueIsJava() {
    // java.home is empty
    System.clearProperty("java.home");

    // With neither property set, a bare java command meets both checks, since it starts with java
    // and ends with java.
    assertJavaPath("java");
  }

  private void assertJavaPath(String expectedJavaHome) {
    // Only the prefix and suffix are checked, so in the default case any path under the saved
    // java.home that ends in java passes, for example a bin/java below it.
    String javaPath = JvmUtils.resolveJavaPath();
    Assert.assertTrue(String.format("java.home value does not start with '%s', received: '%s'", expectedJavaHome, javaPath),
        javaPath.startsWith(expectedJavaHome));
    Assert.assertTrue(String.format("java.home value does not end with '%s', received: '%s'", "java", javaPath),
        javaPath.endsWith("java"));
  }

  private static String getJavaHome() {
    return System.getProperty("java.home");
  }
}
