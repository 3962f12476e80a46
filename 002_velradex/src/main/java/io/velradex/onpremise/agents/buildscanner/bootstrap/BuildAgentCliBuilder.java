/*
 * Assembles the command line for the child JVM that runs the recommended jar. execute appends, in
 * order, the java executable, then this JVM's own input arguments minus any -agentlib option and
 * any -Dsl.enableUpgrade setting. It then adds an upgrade-off flag, a non-zero-exit-code flag,
 * -jar with the jar path, and finally the application arguments. JVM options must come before -jar
 * because the launcher passes everything after the jar path to the application. All parts land in
 * one destArgs list that is never cleared, so each builder serves a single command.
 */
package io.velradex.onpremise.agents.buildscanner.bootstrap;

import io.velradex.onpremise.agents.infra.constants.SLProperties;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Simple Builder for construction CLI for original JVM application
 *
 */
public final class BuildAgentCliBuilder
{
    public final static String AGENTLIB_PROPERTY = "-agentlib";
    public final static String JAR_ARG = "-jar";
    public static String[] FILE_NAMES_ARGS = new String[]{"-filesexcluded", "-fe", "-filesincluded", "-fi"};

    private static Logger LOG = LogFactory.getLogger(BuildAgentCliBuilder.class);
    
    /**
     * These are prefix matches: "-agentlib:foo=bar" and "-Dsl.enableUpgrade=true" are both
     * dropped, so only the value added by putUpgradeOff reaches the child.
     */
    private static final String JVM_ARGS_2_IGNORE[] = {AGENTLIB_PROPERTY, "-Dsl.enableUpgrade"};

    
    private List<String> destArgs = new ArrayList<>();
   

    public List<String> execute(String[] appArgs, String jarPathName)
    {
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

    /**
     * If -filesexcluded or -filesincluded have been specified, we expect file lists instead of literals here.
     * */
    private void putOriginalArgs(String[] appArgs) {
        // True only for the value right after -filesexcluded, -fe, -filesincluded or -fi; any
        // non-dash argument resets it.
        boolean fileNameArg = false;
        for(String arg: appArgs) {

            if(arg.startsWith("-")) {
                destArgs.add(arg);
                fileNameArg = isFileNameArg(arg);
            }
            else {
                // this check is for supporting file names as list (e.g: file1,file2,...) or as a pattern (e.g: *file*)
                if(fileNameArg && arg.startsWith("*")) {
                    // Example: -fe *Test* becomes -fe "*Test*", while file1,file2, or a pattern
                    // after some other option, passes unchanged.
                    destArgs.add("\"" + arg + "\"");
                }
                else {
                    destArgs.add(arg);
                }
                fileNameArg = false;
            }
        }
    }

    private void putJvmArguments() {
    	RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
    	// getInputArguments lists the options given to this JVM, not the application arguments,
    	// which arrive separately through appArgs.
    	List<String> vmArgs = runtimeMxBean.getInputArguments();
    	
    	for(String arg: vmArgs) {
    		if(isJvmArgToIgnore(arg)) {
    			continue;
    		}
    		destArgs.add(arg);
    	}
    }
    
    private void putUpgradeOff() {
    	destArgs.add(SLProperties.toJvmAgr("sl.enableUpgrade", false));
    }    
    
    private void putEnableNoZeroRetCode() {
    	destArgs.add(SLProperties.toJvmAgr("sl.enableNoneZeroErrorCode", true));
    }    

    private boolean isJvmArgToIgnore(String jvmArg) {
		for(int i=0; i < JVM_ARGS_2_IGNORE.length; i++) {
			if (jvmArg.startsWith(JVM_ARGS_2_IGNORE[i])) {
				return true;
			}
		}
	
		return false;
	}

    private boolean isFileNameArg(String arg) {
        for(String fa : FILE_NAMES_ARGS) {
            if(arg.equals(fa)) {
                return true;
            }
        }

        return false;
    }
}
