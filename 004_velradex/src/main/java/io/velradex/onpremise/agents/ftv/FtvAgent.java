/*
 * Bootstraps an instrumentation agent at JVM start: premain builds an AgentEnvironment from the
 * agent argument string, then run chains steps with Try.flatMap, each receiving the previous
 * step's result. The chain fetches lab data and build session data from two service proxies and
 * adds each as a named Settings entry at the head of the environment's settings. It then starts
 * the agent lifecycle, copies selected sl.* properties into JVM system properties, and finally
 * starts a scanner and a class listener. The one AgentEnvironment instance is shared state that
 * every step reads or mutates, so the step order matters.
 */
package io.velradex.onpremise.agents.ftv;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.ftv.config.FtvAgentConfigurationCreator;
import io.velradex.onpremise.agents.ftv.config.FtvAgentDescriptorCreator;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.env.Settings;
import io.velradex.onpremise.agents.ftv.listener.FtvListener;
import io.velradex.onpremise.agents.ftv.model.BuildSessionData;
import io.velradex.onpremise.agents.ftv.model.LabData;
import io.velradex.onpremise.agents.ftv.proxies.BuildServiceProxy;
import io.velradex.onpremise.agents.ftv.proxies.LabsServiceProxy;
import io.velradex.onpremise.agents.ftv.scanner.FtvScanner;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.instrument.Instrumentation;
import java.util.HashMap;

import static io.velradex.onpremise.agents.ftv.env.SettingsConstants.BS_DATA_SETTINGS_NAME;
import static io.velradex.onpremise.agents.ftv.env.SettingsConstants.LAB_DATA_SETTINGS_NAME;

public class FtvAgent {

    private static final Logger LOG = LogFactory.getLogger(FtvAgent.class);

    private FtvAgent() {
    }

    /**
     * Entry point the JVM calls before main when the jar is given with -javaagent; the outcome of
     * run is wrapped in a Try and not kept.
     */
    public static void premain(String agentArgsStr, Instrumentation instrumentationInstance) {

        AgentEnvironment
                .create(agentArgsStr)
                .map(env -> Try.of(() -> new FtvAgent().run(env, instrumentationInstance)));
    }


    /**
     * The build-session lookup runs after the lab settings are added, so its proxy is built from
     * an environment already holding sl.labId; the lifecycle step follows both populate steps
     * because its descriptor and configuration read sl.labId and sl.buildSessionId.
     */
    Try<FtvAgent> run(AgentEnvironment agentEnv, Instrumentation instrumentation) {

        return getLabData(agentEnv)
                .flatMap(labData -> populateLabDataSettings(agentEnv, labData))
                .flatMap(this::getBuildSessionData)
                .flatMap(bsData -> populateBuildSessionData(agentEnv, bsData))
                .flatMap(this::initFtvLifecycle)
                .flatMap(this::pushEnvToSysProps)
                .flatMap(env -> launchAgents(env, instrumentation));
    }

    Try<LabData> getLabData(AgentEnvironment agentEnv) {
        return Try.of(() -> new LabsServiceProxy(agentEnv)).flatMap(LabsServiceProxy::getLabData);
    }

    Try<AgentEnvironment> populateLabDataSettings(AgentEnvironment agentEnv, LabData labData) {
        return Try.of(() -> {
                    var settingsMap = new HashMap<String, String>();
                    settingsMap.put("sl.labId", labData.getLabId());

                    var settings = new Settings(LAB_DATA_SETTINGS_NAME, settingsMap);
                    // addFirst puts this entry at the head of the list and replaces any earlier
                    // entry with the same name, so a second call leaves a single lab-data entry.
                    agentEnv.getAgentSettings().addFirst(settings);

                    return agentEnv;
                }
        );
    }

    Try<BuildSessionData> getBuildSessionData(AgentEnvironment agentEnv) {
        return Try.of(() -> new BuildServiceProxy(agentEnv)).
                flatMap(BuildServiceProxy::getBuildSessionData);
    }


    Try<AgentEnvironment> populateBuildSessionData(AgentEnvironment agentEnv,
                                                   BuildSessionData buildSessionData) {
        return Try.of(() -> {
            var settingsMap = new HashMap<String, String>();
            settingsMap.put("sl.buildName", buildSessionData.getBuildName());
            settingsMap.put("sl.buildSessionId", buildSessionData.getBuildSessionId());
            settingsMap.put("sl.branchName", buildSessionData.getBranchName());

            var settings = new Settings(BS_DATA_SETTINGS_NAME, settingsMap);
            // Same replacement rule as the lab entry: the three build keys are stored together
            // under one name, so a repeat call replaces all three at once.
            agentEnv.getAgentSettings().addFirst(settings);

            return agentEnv;
        });
    }

    Try<AgentEnvironment> initFtvLifecycle(AgentEnvironment agentEnv) {
        return Try.of(() -> {

            AgentLifeCycle.initEventController(new FtvAgentDescriptorCreator(agentEnv),
                    new FtvAgentConfigurationCreator(agentEnv).create());

            // Fixed to false, so notifyStart is always told this is not a dry run.
            boolean isDryRun = false;
            AgentLifeCycle.notifyStart(isDryRun);

            return agentEnv;
        });
    }

    Try<AgentEnvironment> pushEnvToSysProps(AgentEnvironment agentEnv) {
        // Each value is read from the environment and set as a system property; if getProperty
        // returns null, System.setProperty throws NullPointerException, so this step fails before
        // any logging, with the properties set before it left in place.
        return Try.of(() -> {
            String appName = agentEnv.getProperty("sl.appName");
            System.setProperty("sl.appName", appName);

            String branchName = agentEnv.getProperty("sl.branchName");
            System.setProperty("sl.branchName", branchName);

            String buildName = agentEnv.getProperty("sl.buildName");
            System.setProperty("sl.buildName", buildName);

            String bsid = agentEnv.getProperty("sl.buildSessionId");
            System.setProperty("sl.buildSessionId", bsid);

            String server = agentEnv.getProperty("sl.server");
            System.setProperty("sl.server", server);

            String token = agentEnv.getProperty("sl.token");
            System.setProperty("sl.token", token);

            String customerId = agentEnv.getProperty("sl.customerId");
            System.setProperty("sl.customerId", customerId);

            String labId = agentEnv.getProperty("sl.labId");
            System.setProperty("sl.labId", labId);

            LOG.info("populating env to sys props:");
            LOG.info(String.format("\tapp name: %s", appName));
            LOG.info(String.format("\tbranch name: %s", branchName));
            LOG.info(String.format("\tbuild name: %s", buildName));
            LOG.info(String.format("\tbsid: %s", bsid));
            LOG.info(String.format("\tserver: %s", server));
            // The token is copied to system properties above, but only a mask is logged.
            LOG.info("\ttoken: ****");
            LOG.info(String.format("\tcustomer-id: %s", customerId));
            LOG.info(String.format("\tlab-id: %s", labId));

            return agentEnv;
        });
    }

    Try<FtvAgent> launchAgents(AgentEnvironment agentEnv, Instrumentation instrumentation) {

        return Try.of(() -> {

            // The scanner's run is called directly, before the listener is created; the mapped
            // results of both are not kept.
            FtvScanner.create(agentEnv).map(scanner -> {
                scanner.run();
                return scanner;
            });

            FtvListener.create(instrumentation).map(listener -> {
                listener.run();
                return listener;
            });

            return this;
        });
    }

}
