/*
 * Guesses the hosting web server from the JVM's run command by plain substring matching; a null
 * run command makes both checks return false.
 */
package io.velradex.onpremise.agents.bootstrapping.settings;

import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;
import lombok.experimental.UtilityClass;

@UtilityClass
public class WebServersUtils {

    private final static String[] JBOSS_LOOKUPS = {"jboss-modules.jar", "jboss.home.dir"};
    private final static String TOMCAT_CATALINA_PACKAGE = ".catalina.startup.Bootstrap";
    private final static String START = " start";
    private final static String STOP = " stop";
    /**
     * The leading dot lets any package prefix match, e.g. a command containing
     * "org.apache.catalina.startup.Bootstrap start" matches the first entry.
     */
    final static String[] RUN_TOMCAT_CMDS = {TOMCAT_CATALINA_PACKAGE + START, TOMCAT_CATALINA_PACKAGE + STOP};

    public static boolean isRunningOnTomcat() {
        String runCommand = JvmUtils.getRunCommand();
        if (runCommand != null) {
            for (String cmd : RUN_TOMCAT_CMDS) {
                if (runCommand.indexOf(cmd) != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isRunningOnJBoss() {
        String runCommand = JvmUtils.getRunCommand();
        if (runCommand != null) {
            for (String lookup : JBOSS_LOOKUPS) {
                // The command is lowercased before matching the lowercase lookups, so
                // "JBOSS-MODULES.JAR" matches; the Tomcat check above is case-sensitive.
                if (runCommand.toLowerCase().contains(lookup)) {
                    return true;
                }
            }
        }
        return false;
    }
}
