/*
 * Installs the agent into a Tomcat folder by appending a CATALINA_OPTS line to both setenv
 * scripts. install first needs the agent jar path from a system property. It then builds the JVM
 * options, preferring a properties file written by the base class and otherwise passing the token
 * directly. Finally it writes each script unless that script already names the jar. The properties
 * file is written before any script is touched, so a later script failure leaves that file in
 * place.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode.install;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * Adds the agent to Tomcat's CATALINA_OPTS in bin/setenv.sh and bin/setenv.bat (created when
 * missing), with the properties file when one was written, else with the token.
 */
public class TomcatInstaller extends AppInstaller {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    static final String BIN = "bin";
    static final String CATALINA_SH = "catalina.sh";
    static final String CATALINA_BAT = "catalina.bat";

    public TomcatInstaller(String folder, InstallArguments arguments) {
        super(folder, arguments);
    }

    /**
     * A folder counts as Tomcat when either the Unix or the Windows catalina script exists as a
     * regular file in bin.
     */
    public static boolean isTomcatFolder(String folder) {
        File bin = new File(folder, BIN);
        return new File(bin, CATALINA_SH).isFile() || new File(bin, CATALINA_BAT).isFile();
    }

    @Override
    public boolean install() {
        String agentJar = getAgentJarPath();
        // Without the jar path no -javaagent option can be built, so the method stops before
        // writing any file.
        if (agentJar == null) {
            CONSOLE_LOG.error("The location of the agent jar is unknown; run the 'install' command with 'java -jar'.");
            return false;
        }

        // For example, jar /a/agent.jar with no properties file gives "-javaagent:/a/agent.jar
        // -Dsl.token=<token>".
        StringBuilder options = new StringBuilder("-javaagent:").append(agentJar);
        String propertiesFile = tryCreatePropertiesFile();
        if (propertiesFile != null) {
            options.append(" -Dsl.propertiesFile=").append(propertiesFile);
        } else {
            options.append(" -Dsl.token=").append(getToken());
        }

        File bin = new File(folder, BIN);
        try {
            // setenv.sh is written first. An IOException on it skips setenv.bat, while a failure
            // on setenv.bat leaves setenv.sh already changed.
            appendIfMissing(new File(bin, "setenv.sh"), agentJar,
                    "CATALINA_OPTS=\"$CATALINA_OPTS " + options + "\"");
            appendIfMissing(new File(bin, "setenv.bat"), agentJar,
                    "set \"CATALINA_OPTS=%CATALINA_OPTS% " + options + "\"");
        } catch (IOException e) {
            CONSOLE_LOG.error("Failed to update the Tomcat start scripts in '" + bin.getAbsolutePath() + "'.", e);
            return false;
        }
        CONSOLE_LOG.info("VelraDex agent was installed into Tomcat at '{}'.", folder);
        return true;
    }

    /**
     * A script that already names the agent jar is left as it is, so running install twice adds
     * the agent once.
     */
    private void appendIfMissing(File script, String agentJar, String line) throws IOException {
        // A missing script skips the check, and the write below creates it.
        if (script.isFile()) {
            String content = new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8);
            // The check matches the exact -javaagent:<jar> text, so an install from a different
            // jar path is not detected and appends a second line.
            if (content.contains("-javaagent:" + agentJar)) {
                CONSOLE_LOG.info("'{}' already starts the agent.", script.getAbsolutePath());
                return;
            }
        }
        // Separators before and after keep the new line apart from an existing last line that
        // lacks a newline. CREATE with APPEND makes a new file or adds to the end of an existing
        // one.
        Files.write(script.toPath(), (System.lineSeparator() + line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        CONSOLE_LOG.info("Updated '{}'.", script.getAbsolutePath());
    }
}
