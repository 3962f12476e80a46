/*
 * Finds the jar the running application was launched from and starts child JVM processes.
 * getApplicationJarFile reads the launch command through getRunCommand and first treats the text
 * up to the first .jar as a jar path. If no such file exists, it loads the main class named before
 * the first space and asks where that class's code came from. resolveJavaPath yields a java
 * executable that a caller can put first in the list given to runNewJvm.
 */
package io.velradex.onpremise.agents.infra.utils.jvm;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.net.URI;
import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;

public class JvmUtils {
    public static final String JAVA = "java";
    public static final String DOT_JAR = ".jar";
    private static final Logger LOGGER = LogFactory.getLogger(JvmUtils.class);
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static final char COMMANDLINE_SEPARATOR = ' ';
    private static final int CHAR_NOT_FOUND_INDEX = -1;

    /**
     * @return The application containing jar file.
     */
    public static File getApplicationJarFile() {
        String runCommand = getRunCommand();
        // Null means the sun.java.command property is unset, which leaves both lookups below
        // without input.
        if (runCommand == null) {
            // probably Lambda execution
            CONSOLE_LOG.warn("Unexpected null run command. Is it Lambda execution?");
            return null;
        }

        // Try the -jar argument first
        File jarArgumentValue = getJarArgumentValue(runCommand);
        if (jarArgumentValue != null) {
            return jarArgumentValue;
        }

        // Otherwise - get the jar from the run command main class
        return jarFileFromRunMainClassCommand(runCommand);
    }


    public static boolean runNewJvm(List<String> cliCommand) {
        try {
            ProcessBuilder pb = new ProcessBuilder(cliCommand);
            // Child output goes straight to this process's streams, so full pipes cannot stall
            // waitFor.
            pb.inheritIO();
            Process p = pb.start();
            // Only exit code 0 counts as success.
            return p.waitFor() == 0;
        } catch (Exception e) {
            // Reached when the process fails to start or the wait is interrupted; both command
            // lines are token-masked before they are logged.
            LOGGER.error("Environment settings: System properties 'java.home': '{}', 'user.dir' (CWD): '{}', "
                            + " 'java.library.path': '{}', 'user.home': '{}', " + " 'java.class.path': '{}', 'sun.java.command': '{}', "
                            + "System env 'PATH': '{}', 'JAVA_HOME': '{}', 'PWD': '{}', "
                            + "Executed command was '{}'", System.getProperty("java.home"), System.getProperty("user.dir"),
                    System.getProperty("java.library.path"), System.getProperty("user.home"), System.getProperty("java.class.path"),
                    TokenTruncated.maskTokenInCommandLine(System.getProperty("sun.java.command")), System.getenv("PATH"), System.getenv("JAVA_HOME"),
                    System.getenv("PWD"), TokenTruncated.maskTokenInCommandLine(String.valueOf(cliCommand)));
            LOGGER.error("Execution failed with error: ", e);
            return false;
        }
    }

    public static String getRunCommand() {
        String runCommand = System.getProperty("sun.java.command");
        // Only the logged copy is masked; callers receive the raw command.
        String commandWithMaskedToken = TokenTruncated.maskTokenInCommandLine(runCommand);
        CONSOLE_LOG.info("Application run command: '" + commandWithMaskedToken + "'");
        return runCommand;
    }

    public static String resolveJavaPath() {
        String javaPath = System.getProperty("java.home");

        if (StringUtils.isNullOrEmpty(javaPath)) {
            javaPath = System.getProperty("sl.java.home");
        }

        if (StringUtils.isNullOrEmpty(javaPath)) {
            // With no home known, the bare name relies on a PATH lookup when it is run.
            javaPath = JAVA;
        } else {
            javaPath = PathUtils.join(javaPath, "bin", JAVA);
        }

        LOGGER.info("current java path:'{}'", javaPath);
        return javaPath;
    }

    private static File getJarArgumentValue(String runCommand) {
        int dotJarIndex = runCommand.indexOf(DOT_JAR);

        if (dotJarIndex == CHAR_NOT_FOUND_INDEX) {
            CONSOLE_LOG.info("Jar-based execution not detected");
            return null;
        }

        // Keeps the text up to and including the first .jar, so "/opt/app/service.jar --port 8080"
        // gives "/opt/app/service.jar". When the command begins with a class name, the candidate
        // begins with it too, and the existence check decides whether it is used.
        String jarLocationCandidate = runCommand.substring(0, dotJarIndex + DOT_JAR.length());
        File jarFile = new File(jarLocationCandidate);

        if (jarFile.exists()) {
            LOGGER.info("Detected jar location:'{}' (the '-jar' argument of 'java' run command) ", jarLocationCandidate);
            return jarFile;
        }

        CONSOLE_LOG.info("Expected application JAR file do not exists: " + jarLocationCandidate);
        return null;
    }

    private static File jarFileFromRunMainClassCommand(String runCommand) {
        int clSeparatorIdx = runCommand.indexOf(COMMANDLINE_SEPARATOR);
        // Without a space the whole command is the class name; "com.acme.Main arg1" gives
        // "com.acme.Main".
        int endOfClassNameIdx = clSeparatorIdx == CHAR_NOT_FOUND_INDEX?
                runCommand.length() : clSeparatorIdx;

        String className = runCommand.substring(0, endOfClassNameIdx);

        try {
            // A missing class, a null code source or an invalid URI all land in the catch block,
            // which returns null.
            Class<?> runClass = Class.forName(className);
            URI jarLocation = runClass.getProtectionDomain().getCodeSource().getLocation().toURI();

            LOGGER.info("Detected jar location:'{}' (the jar containing the main class '{}')", jarLocation, className);

            return new File(jarLocation);
        } catch (Exception e) {
            LOGGER.warn("Couldn't get path of the containing jar based on the assumed main class: '{}'",
                    className, e);
            CONSOLE_LOG.warn("Main class is not found in the classpath: " + className);
        }
        return null;
    }
}
