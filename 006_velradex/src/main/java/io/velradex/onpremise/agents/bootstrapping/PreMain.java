/*
 * Starts the test-listener agent by loading a separately packaged core agent and handing control
 * to it. On premain or agentmain it logs the version, builds settings from the agent arguments,
 * and only if those settings approve does it configure upgrades, pick a core jar, put that jar and
 * an embedded TestNG runtime jar on the class-loader search paths, and reflectively call the core
 * class's matching entry point with the same arguments. Shared static state ties the steps
 * together: the console logger is created when the class loads, upgradeConfiguration must be set
 * before the core jar is chosen, and dynamicAttach selects which core entry point runs. main()
 * takes a separate path that extracts the embedded core jar to a temp file and calls the core
 * class's main. Failures on every path are logged rather than rethrown.
 */
package io.velradex.onpremise.agents.bootstrapping;

import io.velradex.onpremise.agents.bootstrapping.settings.SLSettings;
import io.velradex.onpremise.agents.commons.EmbeddedJarUtils;
import io.velradex.onpremise.agents.commons.defaultfiles.DefaultTempFilesHandler;
import io.velradex.onpremise.agents.commons.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.commons.main.AgentOptions;
import io.velradex.onpremise.agents.commons.main.PreMainHelper;
import io.velradex.onpremise.agents.infra.configuration.PropertiesFileReader;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfigurationMapper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.ExceptionStackTrace;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.OutputRedirector;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.jar.JarFile;

/**
 * Agent's entry point for both premain and agentmain methods.
 */
public class PreMain {

    private static final String CORE_MAIN_CLASS = "io.velradex.onpremise.agents.testlistener.main.PreMain";
    private static final String EMBEDDED_JAR_NAME = "java-agent-core-";
    private static final String TESTNG_RUNTIME_JAR_NAME = "java-agent-testng-runtime-";
    private static final String COMPONENT_NAME = "VelraDex Test Listener";
    private static final String LISTENER_INVOKED = "VelraDex Test Listener was invoked;";
    /**
     * Assigned in the static initializer, so it is ready before premain, agentmain or main can
     * run.
     */
    private static ConsoleLogger CONSOLE_LOG;
    /**
     * Written in invokeCoreAgent and read by getRecommendedCoreJar, so it must be set first or the
     * upgrader receives null.
     */
    private static UpgradeConfiguration upgradeConfiguration;
    /**
     * Static and only ever set to true, so once agentmain has run, every later core call in this
     * JVM uses the agentmain variant.
     */
    private static boolean dynamicAttach = false;

    static {
        initConsoleLogger();
    }

    public static void premain(String agentArgs, Instrumentation instrumentationInstance) {
        invokeCoreAgent(agentArgs, instrumentationInstance);
    }

    public static void agentmain(String agentArgs, Instrumentation instrumentationInstance) {
        // Set before invokeCoreAgent so the method lookup picks the core class's agentmain rather
        // than premain.
        dynamicAttach = true;
        // The JVM's attach thread has no context class loader; the HTTP client (on the bootstrap
        // class path) looks its resources up through it, here and in the threads the agent starts.
        if (Thread.currentThread().getContextClassLoader() == null) {
            Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
        }
        invokeCoreAgent(agentArgs, instrumentationInstance);
    }

    private static void invokeCoreAgent(String agentArgs, Instrumentation instrumentationInstance) {
        try {
            OutputRedirector.redirectIfNeeded();

            CONSOLE_LOG.status(PreMainHelper.buildAgentVersionMessage(LISTENER_INVOKED));//This line will print the version
            // Stores a fresh random UUID string in a shared static field of
            // DefaultTempFilesHandler, once per invocation and before any settings or jars are
            // handled.
            DefaultTempFilesHandler.agentInstanceUniqueFileIndicator = UUID.randomUUID().toString();
            final SLSettings settings = new SLSettings(agentArgs);
            // execute returns false when no valid token or build session id can be resolved; in
            // that case no jar is appended and the core agent is never called.
            if (settings.execute()) {// execute checks if velradex is disabled
                // Must run before getRecommendedCoreJar, which reads the static field this line
                // assigns.
                upgradeConfiguration = createUpgradeConfiguration(settings.getAgentOptions());
                JarFile jarFile = getRecommendedCoreJar();
                appendJarToClassLoader(jarFile, instrumentationInstance);
                appendTestNGRuntimeClassesToSystemClassLoader(instrumentationInstance);
                // The core class is looked up through PreMain's own loader after the jar has been
                // appended, so standard parent delegation can reach it; the attach mode decides
                // which entry point is used.
                Method coreAgentMethod = dynamicAttach ? PreMainHelper.getAgentmainMethod(getClassLoader(), CORE_MAIN_CLASS) : PreMainHelper.getPremainMethod(getClassLoader(), CORE_MAIN_CLASS);
                // Static invocation with a null receiver, passing the untouched agent arguments
                // and the same Instrumentation instance.
                coreAgentMethod.invoke(null, agentArgs, instrumentationInstance);
            }
        } catch (Exception e) {
            // Catching Exception here also covers reflection failures and errors thrown inside the
            // core agent, so the host application keeps starting and only a warning is logged.
            CONSOLE_LOG.warn("Failed to invoke class '{}' with error:{}", CORE_MAIN_CLASS, ExceptionStackTrace.toString(e));
        }
    }

    public static void main(String[] args) {
        try {
            // An IOException from writing the temp jar is reported by the first catch below, with
            // a hint about temp-folder permissions.
            File coreJar = PreMainHelper.createTempCoreJarFile(PreMain.class, EMBEDDED_JAR_NAME);
            PreMainHelper.tryAddJarToClasspath(coreJar, getClassLoader());
            PropertiesFileReader.tryReadPropertiesFile();
            // Runs after the properties file is read and records this jar's absolute path in
            // sl.bootstrapperJarLocation.
            addThisJarLocationToSystemProperties();
            Method mainMethod = PreMainHelper.getMainMethodOfClassInJar(coreJar, getClassLoader(), CORE_MAIN_CLASS);
            // The args array is wrapped in an Object[] so reflection passes it as the single
            // String[] parameter instead of spreading it as varargs.
            mainMethod.invoke(null, new Object[]{args});
        } catch (IOException e) {
            CONSOLE_LOG.error("Unable to create temp jar file. Please verify that the test listener has permissions to write to the temp folder. Error: ", e);
        } catch (Exception e) {
            CONSOLE_LOG.error("Unexpected error has occurred. Error:", e);
        }
    }

    private static void initConsoleLogger() {
        // The component tag is set before the logger is created, so the logger is made after the
        // tag is in place.
        ConsoleLogger.initComponentTag(COMPONENT_NAME);
        CONSOLE_LOG = LogFactory.createConsoleLogger();
    }

    private static void addThisJarLocationToSystemProperties() {
        String listenerJarPath = FileAndFolderUtils.getThisJarAbsolutePath();
        System.setProperty("sl.bootstrapperJarLocation", listenerJarPath);
    }

    private static JarFile getRecommendedCoreJar() {
        // The running agent version is handed to the upgrader together with the static
        // upgradeConfiguration to choose the core jar.
        String packageVersion = DefaultEnvironmentInfo.getAgentVersion();
        TestListenerCoreUpgrader upgradeExecutor = new TestListenerCoreUpgrader(upgradeConfiguration, packageVersion);
        return upgradeExecutor.resolveRecommendedJar();
    }

    /**
     * A non-empty fileStorage from the agent options replaces the value from
     * UpgradeConfigurationMapper; a null or empty option keeps the configured one, and both cases
     * are logged.
     */
    private static UpgradeConfiguration createUpgradeConfiguration(AgentOptions agentOptions) {
        UpgradeConfiguration configuration = UpgradeConfigurationMapper.createConfiguration();
        String fileStorage = agentOptions.getFileStorage();
        if (StringUtils.isNotEmpty(fileStorage)) {
            configuration.setFileStorage(fileStorage);
            CONSOLE_LOG.info("using fileStorage='{}' from agent options", configuration.getFileStorage());
        } else {
            CONSOLE_LOG.info("using fileStorage='{}' from configuration", configuration.getFileStorage());
        }
        return configuration;
    }

    private static void appendJarToClassLoader(JarFile jar, Instrumentation instrumentationInstance) {

        // Boolean.getBoolean is true only when the system property equals "true", ignoring case,
        // so the bootstrap class loader is the default target.
        boolean isAppendToSystem = Boolean.getBoolean("sl.appendToSystemClassLoader");
        if (isAppendToSystem) {
            CONSOLE_LOG.info("Appending to system class loader '{}'", jar.getName());
            instrumentationInstance.appendToSystemClassLoaderSearch(jar);

        } else {
            CONSOLE_LOG.info("Appending to bootstrap class loader '{}'", jar.getName());
            instrumentationInstance.appendToBootstrapClassLoaderSearch(jar);
        }
    }

    private static void appendTestNGRuntimeClassesToSystemClassLoader(Instrumentation instrumentationInstance) throws Exception {
        // The jar name is the prefix plus the implementation version from this package's manifest.
        // Exceptions from loading the jar propagate to the catch in invokeCoreAgent.
        instrumentationInstance.appendToSystemClassLoaderSearch(EmbeddedJarUtils.loadEmbeddedJar(TESTNG_RUNTIME_JAR_NAME + PreMain.class.getPackage().getImplementationVersion(), null));
    }

    private static ClassLoader getClassLoader() {
        return PreMain.class.getClassLoader();
    }

    private PreMain() {
        // This class shouldn't be instantiated
    }
}
