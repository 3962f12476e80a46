/*
 * Assembles the command line that relaunches the current process on a given jar. execute adds, in
 * this order, the java executable path and the current JVM's input arguments, leaving out any that
 * start with -agentlib or -Dsl.enableUpgrade. It then adds the upgrade flag set to false, the
 * non-zero return code flag set to true, -jar with the jar path, and the original application
 * arguments. JVM options must precede -jar because the java launcher passes everything after the
 * jar path to the application.
 */
package io.velradex.onpremise.agents.buildscanner.bootsrap;

import io.velradex.onpremise.agents.infra.constants.SLProperties;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.JvmUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public final class BuildAgentCliBuilder {

    public static final String AGENTLIB_PROPERTY = "-agentlib";
    public static final String JAR_ARG = "-jar";

    public static  String[] FILE_NAMES_ARGS = {"-filesexcluded", "-fe","-filesincluded", "-fi"     };
    private static Logger LOG = LogFactory.getLogger(BuildAgentCliBuilder.class);


    private static final String[] JVM_ARGS_2_IGNORE = {AGENTLIB_PROPERTY,
            "-Dsl.enableUpgrade"};


    /**
     * This list accumulates across calls, so each instance should build only one command.
     */
    private List<String> destArgs = new ArrayList<>();

    public List<String> execute(String[] appArgs, String jarPathName) {
        LOG.info("Prepare CLI for recommended jar execution...");
        destArgs.add(JvmUtils.resolveJavaPath());
        putJvmArguments();
        putUpgradeOff();
        putEnableNoZeroRetCode();
        destArgs.add(JAR_ARG);
        destArgs.add(jarPathName);
        putOriginalArgs(appArgs);
        LOG.info("CLI arguments:{}", destArgs);
        return destArgs;
    }

    //--------------------------------------------------------------------
    //---------- Put the original arguments to the recommended jar -------
    private void putOriginalArgs(String[] appArgs){
        // Tracks whether the previous argument was a file name option, so only the value right
        // after it is examined. For example, -fe *.class yields -fe and "*.class" with quotes,
        // while *.class after -token stays unquoted.
        boolean fileNameArg = false;
        for(String arg: appArgs){
            if (arg.startsWith("-")){
                destArgs.add(arg);
                fileNameArg = isFileNameArg(arg);
            }
            else{
                if (fileNameArg && arg.startsWith("*"))
                    destArgs.add("\"" + arg + "\"");
                else
                    destArgs.add(arg);
                fileNameArg = false;
            }

        }
    }

    //---------------------------------------------------------------------
    //---------- Put the JVM arguments to the recommended jar -------------

    private void putJvmArguments(){
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        List<String> vmArgs = runtimeMxBean.getInputArguments();
        for(String arg: vmArgs){
            //Do not put agentlib and bootstrap-upgrade properties
            if (isJvmArgToIgnore(arg))
                continue;
            destArgs.add(arg);
        }
    }

    /**
     * Adds sl.enableUpgrade with the value false, in place of the flag that putJvmArguments
     * dropped.
     */
    private void putUpgradeOff(){
        destArgs.add(SLProperties.toJvmAgr("sl.enableUpgrade",false));
    }

    private void putEnableNoZeroRetCode(){
        destArgs.add(SLProperties.toJvmAgr("sl.enableNoneZeroErrorCode", true));
    }

    private boolean isJvmArgToIgnore(String jvmArg){
        for(int i = 0; i < JVM_ARGS_2_IGNORE.length; i++){
            // This is a prefix match, so both -agentlib:jdwp=... and -Dsl.enableUpgrade=true are
            // skipped.
            if (jvmArg.startsWith(JVM_ARGS_2_IGNORE[i]))
                return true;
        }
        return false;
    }

    private boolean isFileNameArg(String arg) {
        for(String fa : FILE_NAMES_ARGS){
            if (arg.equals(fa))
                return true;
        }
        return false;
    }


}
