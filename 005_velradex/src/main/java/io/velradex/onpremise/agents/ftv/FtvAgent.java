/*
 * Starts the agent from the JVM's -javaagent hook. premain builds an AgentEnvironment from the
 * agent arguments, system properties and environment variables, then run calls the lab service and
 * the build-session service in order. Each server answer is pushed as a new top-precedence
 * settings layer into that shared environment and into AgentIdentificationDataHolder. Every sl.
 * setting is then copied into system properties before the AgentManager is set up. Finally the
 * file scanner and the test listener are started, each on its own new thread.
 */
package io.velradex.onpremise.agents.ftv;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.env.Settings;
import io.velradex.onpremise.agents.ftv.listener.FtvListener;
import io.velradex.onpremise.agents.ftv.model.BuildSessionData;
import io.velradex.onpremise.agents.ftv.model.LabData;
import io.velradex.onpremise.agents.ftv.proxies.BuildServiceProxy;
import io.velradex.onpremise.agents.ftv.proxies.LabsServiceProxy;
import io.velradex.onpremise.agents.ftv.scanner.ChecksumResolver;
import io.velradex.onpremise.agents.ftv.scanner.FtvForkJoinScanner;
import io.velradex.onpremise.agents.ftv.scanner.internal.ScanUtils;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.logback.LogbackLogManager;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

import java.lang.instrument.Instrumentation;
import java.util.HashMap;
import java.util.Map;

import static io.velradex.onpremise.agents.ftv.env.SettingsConstants.BS_DATA_SETTINGS_NAME;
import static io.velradex.onpremise.agents.ftv.env.SettingsConstants.LAB_DATA_SETTINGS_NAME;
import static io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers.ALWAYS_PRINT;

public class FtvAgent {

    /**
     * Assigned in premain only after LogbackLogManager.start, not at class load, so every instance
     * method here needs premain to have run first or LOG is still null.
     */
    private static Logger LOG;

    private FtvAgent() {
    }

    /**
     * Standard java agent entry point, called before the application's main; agentArgsStr is the
     * text after '=' in the -javaagent option, and may be null or blank.
     */
    public static void premain(String agentArgsStr, Instrumentation instrumentationInstance) {

        LogbackLogManager.start();
        LOG = LogFactory.getLogger(FtvAgent.class);
        Try<AgentEnvironment> agentEnvironmentTry = AgentEnvironment.create(agentArgsStr);
        // A failed environment (bad arguments or failed validation) is only reported here, with
        // the root cause first and then a notice that the agent is disabled.
        if(agentEnvironmentTry.isFailure()){
            LOG.error(ALWAYS_PRINT, agentEnvironmentTry.getRootCause().getMessage());
            LOG.error(ALWAYS_PRINT, "VelraDex is disabled. Agent wasn't configured properly");
        }

        // Runs a fresh FtvAgent with the resolved environment inside Try.of.
        agentEnvironmentTry
            .map(env -> Try.of(() -> new FtvAgent().run(env, instrumentationInstance)));
    }

    /**
     * The steps are ordered because each one reads what the previous one stored: the build-session
     * lookup runs with the lab-data layer already in the environment, and system properties are
     * written only after both server layers are in place.
     */
    Try<FtvAgent> run(AgentEnvironment agentEnv, Instrumentation instrumentation){
        // Set first from the startup settings; populateLabDataSettings and
        // populateBuildSessionData later replace the lab id and build-session fields with the
        // values the servers return.
        setAgentIdentificationData(agentEnv);
        return getLabData(agentEnv)
                .flatMap(labData -> populateLabDataSettings(agentEnv, labData))
                .flatMap(this::getBuildSessionData)
                .flatMap(bsData -> populateBuildSessionData(agentEnv, bsData))
                .flatMap(this::pushEnvToSysProps)
                .flatMap(env -> launchAgents(env, instrumentation));
    }

    /**
     * Each key is read through the full settings precedence. A null or empty value leaves that
     * holder field untouched, while the agent type and version are set in every case.
     */
    private void setAgentIdentificationData(AgentEnvironment agentEnv) {
        String labId = agentEnv.getProperty("sl.labId");
        String appName = agentEnv.getProperty("sl.appName");
        String buildName = agentEnv.getProperty("sl.buildName");

        LOG.debug("FTV setting sl-metadata '{}' '{}', labId: '{}', appName: '{}' buildName: '{}'", AgentType.TestListener.name(),
                DefaultEnvironmentInfo.getAgentVersion(), labId, appName, buildName);
        AgentIdentificationDataHolder.setAgentData(AgentType.TestListener.name(), DefaultEnvironmentInfo.getAgentVersion());

        if (StringUtils.isNotEmpty(labId)) {
            AgentIdentificationDataHolder.setLabId(labId);
        }
        if (StringUtils.isNotEmpty(appName)) {
            AgentIdentificationDataHolder.setAppName(appName);
        }
        if (StringUtils.isNotEmpty(buildName)) {
            AgentIdentificationDataHolder.setBuildName(buildName);
        }
    }

    /**
     * Only logs on failure and returns the proxy's Try unchanged, so the caller decides what
     * happens next.
     */
    Try<LabData> getLabData(AgentEnvironment agentEnv){
        LabsServiceProxy proxy = new LabsServiceProxy(agentEnv);
        Try<LabData> requestTry = proxy.getLabData();

        if (requestTry.isFailure()) {
            LOG.error(ALWAYS_PRINT, "failed to acquire lab data, aborting {}", requestTry.getException()
                    .getMessage());
        }
        return requestTry;
    }

    /**
     * The server's lab id is put in a layer at the front of the list, so it outranks any sl.labId
     * from the arguments, system properties or environment. Reading it back through getProperty
     * gives the holder the value that now wins.
     */
    Try<AgentEnvironment> populateLabDataSettings(AgentEnvironment agentEnv, LabData labData){
        return Try.of(() -> {
            Map<String, String> settingsMap = new HashMap<>();
            settingsMap.put("sl.labId", labData.getLabId());
            Settings settings = new Settings(LAB_DATA_SETTINGS_NAME, settingsMap);
            agentEnv.getAgentSettings().addFirst(settings);

            LOG.debug("setting sl-metadata populateLabDataSettings labId: '{}'", agentEnv.getProperty("sl.labId"));
            AgentIdentificationDataHolder.setLabId(agentEnv.getProperty("sl.labId"));
            return agentEnv;
        });
    }

    /**
     * The checksum resolver is built from ScanUtils for this same environment, which at this point
     * already holds the lab-data layer.
     */
    Try<BuildSessionData> getBuildSessionData(AgentEnvironment agentEnv){
        BuildServiceProxy proxy = new BuildServiceProxy(agentEnv,
            new ChecksumResolver(ScanUtils.getInstance(agentEnv)));

        Try<BuildSessionData> requestTry = proxy.getBuildSessionData();

        if(requestTry.isFailure()){
            LOG.error(ALWAYS_PRINT, "failed to acquire build-session data, aborting" + requestTry.getException().getMessage());
        }
        return requestTry;
    }

    /**
     * Only build name, session id and branch go into settings. The front layer overrides a
     * user-given sl.buildName, and the appName is passed only to the identification holder.
     */
    Try<AgentEnvironment> populateBuildSessionData(AgentEnvironment agentEnv, BuildSessionData buildSessionData){

        return Try.of(() -> {
            Map<String, String> settingsMap = new HashMap<>();
            settingsMap.put("sl.buildName", buildSessionData.getBuildName());
            settingsMap.put("sl.buildSessionId", buildSessionData.getBuildSessionId());
            settingsMap.put("sl.branchName", buildSessionData.getBranchName());

            Settings settings = new Settings(BS_DATA_SETTINGS_NAME, settingsMap);
            agentEnv.getAgentSettings().addFirst(settings);

            LOG.debug("setting sl-metadata appName: '{}' branchName: '{}' buildName: '{}' buildSessionId: '{}'", buildSessionData.getAppName(),
                    buildSessionData.getBranchName(), buildSessionData.getBuildName(), buildSessionData.getBuildSessionId());
            AgentIdentificationDataHolder.setBuildSessionData(buildSessionData.getAppName(),
                                                              buildSessionData.getBranchName(),
                                                              buildSessionData.getBuildName(),
                                                              buildSessionData.getBuildSessionId());

            return agentEnv;
        });
    }

    /**
     * keysSet covers only sl. keys, and each one gets its effective value, which is the first
     * non-null value in precedence order. The token's value is masked in the log.
     */
    Try<AgentEnvironment> pushEnvToSysProps(AgentEnvironment agentEnv){

        return Try.of(() -> {
            LOG.info("populating env to sys props:");
            agentEnv.keysSet().forEach(key -> {
                String value = agentEnv.getProperty(key);
                System.setProperty(key, value);
                // the token is a secret and must not be written to the log
                LOG.info(String.format("\t%s: %s", key, "sl.token".equals(key) ? "*****" : value));
            });
            // Runs after the copy loop, so the AgentManager is built while the system properties
            // already hold the final settings.
            FtvAgent.initializeAgentManager();
            return agentEnv;
        });
    }

    /**
     * Both threads are started and this returns at once, without waiting for either one or keeping
     * a reference to it.
     */
    Try<FtvAgent> launchAgents(AgentEnvironment agentEnv, Instrumentation instrumentation){
        return Try.of(() -> {
            FtvForkJoinScanner.create(agentEnv)
                    .map(scanner -> {
                        Thread scannerThread = new Thread(scanner);
                        scannerThread.start();
                        return scannerThread;
                    });
            FtvListener.create(instrumentation)
                    .map(listener -> {
                        Thread listenerThread = new Thread(listener);
                        listenerThread.start();
                        return listenerThread;
                    });

            return this;
        });
    }

    /**
     * The configuration is prepared before it is handed to AgentManager.getInstance.
     */
    private static void initializeAgentManager() {
        ConfigurationManager configurationManager = new ConfigurationManager();
        configurationManager.prepareConfiguration();
        AgentManager.getInstance(configurationManager);
    }
}
