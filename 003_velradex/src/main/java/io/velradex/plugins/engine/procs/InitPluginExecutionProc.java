/*
 * Sets up a plugin run in a fixed order: logger and system properties first, then the token, the
 * proxy, the build session and the agent jar locations, each stored on the shared exec data. Once
 * all of these succeed, it tells the build life cycle that the build started. Each step calls
 * setFailure and returns false on a problem, and execute then returns without setSuccess, so later
 * steps never run. The order is needed: the build session proxy uses the token and proxy set
 * earlier, and the upgrade configuration reads the session's branch.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionIdFile;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.PullRequestBuildSessionCreateData;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.types.AdditionalArgumentsData;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.PullRequestParams;
import io.velradex.onpremise.agents.infra.upgrade.BuildScannerUpgraderFactory;
import io.velradex.onpremise.agents.infra.upgrade.ComponentUpgrader;
import io.velradex.onpremise.agents.infra.upgrade.TestListenerPluginUpgrader;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.PluginParameters;
import io.velradex.plugins.engine.lifecycle.BuildLifeCycle;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;
import io.velradex.plugins.engine.utils.PluginSlPropertiesResolver;

/**
 * Runs once per build, with the first goal: resolves the token, the build session (given, read
 * from a file, or created) and the agent jars, then starts the plugin agent. Any missing piece
 * fails the init, and VelraDex is then skipped for the whole build.
 */
public class InitPluginExecutionProc extends PluginGoalProc {

    public InitPluginExecutionProc(PluginGoal goal) {
        super(goal);
    }

    @Override
    public String getName() {
        return "InitPluginExecution";
    }

    @Override
    public void execute() {
        // These run before any check, so they take effect even when the init then fails.
        BuildLifeCycle.initLogger(getGoal());
        PluginSlPropertiesResolver.resolveAndUpdateSystemProperties();

        if (!initToken()) {
            return;
        }
        // The proxy is stored before initBuildSession, which passes getProxyConfig to the build
        // session service proxy.
        getExecData().setProxyConfig(getGeneralParams().getProxy());
        // Short-circuit: jar locations are not resolved when the build session step fails.
        if (!initBuildSession() || !initAgentsLocations()) {
            return;
        }
        // The start is announced only after the token, session and jars are all in place.
        BuildLifeCycle.notifyStart(getGoal());
        setSuccess();
    }

    private boolean initToken() {
        PluginParameters.GeneralParams params = getGeneralParams();
        // Takes the token from the direct value or from the token file; null or empty fails the
        // init with "token is not provided".
        String token = ArgumentFileReader.resolveToken(params.getToken(), params.getTokenFile());
        if (StringUtils.isNullOrEmpty(token)) {
            setFailure("token is not provided");
            return false;
        }
        TokenData tokenData = TokenParser.parseAndValidate(token);
        if (!tokenData.isValid()) {
            setFailure("invalid token");
            return false;
        }
        // The original token is resolved with resolve, not resolveToken, and stored apart from the
        // validated working token and its parsed data.
        getExecData().setOriginalToken(ArgumentFileReader.resolve(params.getToken(), params.getTokenFile()));
        getExecData().setToken(token);
        getExecData().setTokenData(tokenData);
        return true;
    }

    /**
     * A given build session id (or id file) wins; otherwise one is created when the plugin is
     * asked to, a pull-request one first.
     */
    private boolean initBuildSession() {
        PluginParameters.GeneralParams params = getGeneralParams();
        BuildSessionServiceProxy proxy = new BuildSessionServiceProxyHandler(getExecData().getToken(),
                getExecData().getServer(), getExecData().getProxyConfig());

        // A given id or id file comes first; creation is tried only when this resolves to null or
        // empty.
        String buildSessionId = ArgumentFileReader.resolve(params.getBuildSessionId(), params.getBuildSessionIdFile());
        if (StringUtils.isNullOrEmpty(buildSessionId)) {
            // The pull-request flag is checked first. With both create flags true, only the
            // pull-request session is created; with neither, the id stays empty and fails below.
            if (params.isCreatePRBuildSessionId()) {
                buildSessionId = proxy.createPullRequestBuildSessionId(new PullRequestBuildSessionCreateData(
                        params.getAppName(), params.getPackagesIncluded(), params.getPackagesExcluded(),
                        new PullRequestParams(params.getRepositoryUrl(), params.getPullRequestNumber(),
                                params.getLatestCommit(), params.getTargetBranch())), getBuildSessionIdFilePath());
            } else if (params.isCreateBuildSessionId()) {
                buildSessionId = proxy.createBuildSessionId(new BuildSessionData(params.getAppName(), params.getBuild(),
                        params.getBranch(), null, new AdditionalArgumentsData(params.getPackagesIncluded(),
                        params.getPackagesExcluded(), null, null, params.getFilesincluded(), params.getFilesexcluded())),
                        getBuildSessionIdFilePath());
            }
        }
        // Reached with an empty id when nothing was given and neither create flag was set, or when
        // creation returned nothing.
        if (StringUtils.isNullOrEmpty(buildSessionId)) {
            setFailure("build session id is not provided and was not created");
            return false;
        }

        // The id, whether given or created, must resolve to session data on the server; null fails
        // with the id in the message.
        BuildSessionData buildSessionData = proxy.getBuildSessionData(buildSessionId);
        if (buildSessionData == null) {
            setFailure(String.format("build session '%s' was not found", buildSessionId));
            return false;
        }
        // Id and data are stored together, and only after both checks pass.
        getExecData().setBuildSessionId(buildSessionId);
        getExecData().setBuildSessionData(buildSessionData);
        getGoalLogger().info("using build session id '{}'", buildSessionId);
        return true;
    }

    /**
     * Both creation calls get this path: the configured id file, or
     * BuildSessionIdFile.DEFAULT_PATH when that is null or empty.
     */
    private String getBuildSessionIdFilePath() {
        String path = getGeneralParams().getBuildSessionIdFile();
        return StringUtils.isNullOrEmpty(path) ? BuildSessionIdFile.DEFAULT_PATH : path;
    }

    /**
     * A jar named by the plugin's parameters is looked up from the module; without one the
     * recommended jar of the component is resolved. Only the jars of the goals that run are
     * needed: no scanner for test-only runs, no listener for scan-only runs.
     */
    private boolean initAgentsLocations() {
        PluginParameters.GeneralParams params = getGeneralParams();
        UpgradeConfiguration upgradeConfiguration = createUpgradeConfiguration();
        // Example: runTestOnly=true with runScanOnly=false resolves only the listener jar.
        // runScanOnly=true alone resolves only the scanner jar. runTestOnly and runScanOnly both
        // true resolve neither, and the method returns true.
        if (!(params.isRunTestOnly() || params.isRunFunctionalTests())) {
            String bldScanrLocation = resolveJar(params.getBuildScannerJar(),
                    BuildScannerUpgraderFactory.createPluginUpgrader(upgradeConfiguration), "build-scanner");
            // Null means resolveJar has already recorded the failure, so no message is added here.
            if (bldScanrLocation == null) {
                return false;
            }
            getExecData().setBldScanrLocation(bldScanrLocation);
        }
        if (!params.isRunScanOnly()) {
            String tstLisnrLocation = resolveJar(params.getTestListenerJar(),
                    new TestListenerPluginUpgrader(upgradeConfiguration), "test-listener");
            if (tstLisnrLocation == null) {
                return false;
            }
            getExecData().setTstLisnrLocation(tstLisnrLocation);
        }
        return true;
    }

    private String resolveJar(String configuredJar, ComponentUpgrader upgrader, String component) {
        String location;
        // A configured jar is located through the goal. Otherwise the upgrader's recommended path
        // is used, and an exception from it becomes a failure with its cause.
        if (StringUtils.isNotEmpty(configuredJar)) {
            location = getGoal().locateFile(configuredJar);
        } else {
            try {
                location = upgrader.resolveRecommendedJarPath();
            } catch (Exception e) {
                setFailure(String.format("failed to resolve the %s jar", component), e);
                return null;
            }
        }
        // An empty result from either branch fails as "jar was not found", naming the component.
        if (StringUtils.isNullOrEmpty(location)) {
            setFailure(String.format("the %s jar was not found", component));
            return null;
        }
        getGoalLogger().info("using {} jar '{}'", component, location);
        return location;
    }

    private UpgradeConfiguration createUpgradeConfiguration() {
        UpgradeConfiguration cfg = new UpgradeConfiguration();
        cfg.setToken(getExecData().getToken());
        cfg.setServer(getExecData().getServer());
        cfg.setCustomerId(getExecData().getCustomerId());
        cfg.setProxy(getExecData().getProxyConfig());
        cfg.setAppName(getExecData().getAppName());
        // Reads the build session data, so this configuration is only valid after initBuildSession
        // has stored it.
        cfg.setBranchName(getExecData().getBuildSessionData().getBranchName());
        cfg.setEnableUpgrade(true);
        // File storage is set only when non-empty; otherwise UpgradeConfiguration keeps its own
        // default.
        if (StringUtils.isNotEmpty(getGeneralParams().getFilesStorage())) {
            cfg.setFileStorage(getGeneralParams().getFilesStorage());
        }
        return cfg;
    }
}
