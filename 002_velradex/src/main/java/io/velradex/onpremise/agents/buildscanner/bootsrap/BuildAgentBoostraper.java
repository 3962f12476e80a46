/*
 * Launches the recommended build scanner jar in a separate JVM. runRecommendedAgent creates an
 * instance, and its constructor gets an upgrader from BuildScannerUpgraderFactory. execute then
 * reads the properties file and asks that upgrader for the recommended jar path. It turns the
 * application arguments into a full java command with BuildAgentCliBuilder and hands that command
 * to JvmUtils.runNewJvm, whose result it returns. An empty path or any exception makes execute log
 * and return false.
 */
package io.velradex.onpremise.agents.buildscanner.bootsrap;

import io.velradex.onpremise.agents.infra.configuration.PropertiesFileReader;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.upgrade.BuildScannerUpgraderFactory;
import io.velradex.onpremise.agents.infra.upgrade.ComponentUpgrader;
import io.velradex.onpremise.agents.infra.utils.JvmUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.List;

import org.slf4j.Logger;

public class BuildAgentBoostraper {
    private static Logger LOG = LogFactory.getLogger(BuildAgentBoostraper.class);



    private ComponentUpgrader buildScannerUpgrader;
    private BuildAgentCliBuilder cliBuilder = new BuildAgentCliBuilder();

    /**
     * Upgrade is on unless sl.enableUpgrade is set to something other than true, which
     * parseBoolean compares case-insensitively: unset or "TRUE" gives true, while "false" or "no"
     * gives false.
     */
    public static boolean isUpgradeEnable(){
        String upgradeEnableProperty = System.getProperty("sl.enableUpgrade");
        if (upgradeEnableProperty != null && !Boolean.parseBoolean(upgradeEnableProperty)){
            return false;
        }
        return true;
    }

    public static boolean runRecommendedAgent(UpgradeConfiguration upgradeConfiguration, String[] appArgs) {
        // A new instance on each call also brings a fresh BuildAgentCliBuilder, whose argument
        // list grows with every execute.
        BuildAgentBoostraper instance = new BuildAgentBoostraper(upgradeConfiguration);
        return instance.execute(appArgs);
    }

    public BuildAgentBoostraper(UpgradeConfiguration upgradeConfiguration) {
        buildScannerUpgrader = BuildScannerUpgraderFactory.createBootstrapUpgrader(upgradeConfiguration);
    }

    public boolean execute(String[] appArgs){
        try {
            String jarPathName = resolveRecommendedJar();
            if (StringUtils.isNotEmpty(jarPathName)){
                List<String> cliArgs = cliBuilder.execute(appArgs, jarPathName);
                return runNewJvm(cliArgs);
            } else
                LOG.warn("the recommended jar was not resolved");
        } catch (Exception e) {
            LOG.error("the recommended jar not found, error: ", e.getCause());
        }
        return false;
    }

    public String resolveRecommendedJar() throws Exception {
        PropertiesFileReader.tryReadPropertiesFile();
        String recommendedJarLocation = buildScannerUpgrader.resolveRecommendedJarPath();
        return recommendedJarLocation;
    }

    public boolean runNewJvm(List<String> cliCommand){
        LOG.info("Prepare the recommended version to run ");
        return JvmUtils.runNewJvm(cliCommand);
    }

}
