/*
 * Starts the recommended build-scanner jar in a child JVM. runRecommendedAgent builds one instance
 * around an UpgradeConfiguration. execute then loads the properties file and asks the upgrader for
 * the recommended jar path. BuildAgentCliBuilder turns the current JVM options plus appArgs into a
 * command line, which JvmUtils.runNewJvm runs. An empty path or any exception makes execute return
 * false instead of running anything.
 */
package io.velradex.onpremise.agents.buildscanner.bootstrap;

import io.velradex.onpremise.agents.infra.configuration.PropertiesFileReader;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.upgrade.BuildScannerUpgraderFactory;
import io.velradex.onpremise.agents.infra.upgrade.ComponentUpgrader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;

import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Boostrap class for agent execution
 */
public class BuildAgentBoostraper
{
	private static Logger LOG = LogFactory.getLogger(BuildAgentBoostraper.class);
    private ComponentUpgrader buildScannerUpgrader;
    private BuildAgentCliBuilder cliBuilder = new BuildAgentCliBuilder();


    /**
     * Upgrade is on unless sl.enableUpgrade is set to something other than true, ignoring case:
     * absent gives true, "false" or "no" gives false, "TRUE" gives true.
     */
    public static boolean isUpgradeEnable() {
        String upgradeEnableProperty = System.getProperty("sl.enableUpgrade");
        if ((upgradeEnableProperty != null) && !Boolean.parseBoolean(upgradeEnableProperty)) {
            return false;
        }
        return true;
    }
    
    public static boolean runRecommendedAgent(UpgradeConfiguration upgradeConfiguration, String[] appArgs) {
		BuildAgentBoostraper instance = new BuildAgentBoostraper(upgradeConfiguration);
		return instance.execute(appArgs);
    }

    
    public BuildAgentBoostraper(UpgradeConfiguration upgradeConfiguration) {
    	buildScannerUpgrader = BuildScannerUpgraderFactory.createBootstrapUpgrader(upgradeConfiguration);
    }

    
    /**
     * Returns the child JVM result only when a non-empty jar path was resolved; an unresolved path
     * or any exception is logged and yields false.
     */
    public boolean execute(String[] appArgs)
    {
    	try
        {
            String jarPathName = resolveRecommendedJar();
            if (StringUtils.isNotEmpty(jarPathName)) {
	            List<String> cliArgs = cliBuilder.execute(appArgs, jarPathName);
	            return runNewJvm(cliArgs);
            } else {
            	LOG.warn("the recommended jar was not resolved");
            }
        }
        catch(Exception e)
        {
            LOG.error("the recommended jar not found, error: ", e.getCause());
        }
    	
    	return false;
    }


    public String resolveRecommendedJar() throws Exception
    {
        // Reads the agent properties file first, so its values are loaded before the recommended
        // path is resolved.
        PropertiesFileReader.tryReadPropertiesFile();
        
        String recommendedJarLocation = buildScannerUpgrader.resolveRecommendedJarPath();
        return recommendedJarLocation;
    }
    
    public boolean runNewJvm(List<String> cliCommand) {
        LOG.info("Prepare the recommended version to run ");
		return JvmUtils.runNewJvm(cliCommand);
    }
}
