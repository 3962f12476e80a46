/*
 * Runs a test-listener CLI command in a fixed sequence. execute records the agent's identity and
 * calls initConfiguration, which resolves file-based arguments, validates the token, creates
 * service proxies and looks up build session data. It then reports the start to AgentLifeCycle and
 * hands the real work to the subclass's executeMode. Build session data is looked up by build
 * session id or, failing that, by lab id, and its absence counts as invalid configuration. The
 * proxies and HTTP client are built from the token, the token's server and the proxy argument, so
 * tokenData must be set before they are created.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.commons.lifecycle.events.SurrogateConfiguration;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.ProxyServerUrl;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.serviceproxy.labids.LabIdsServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.labids.LabIdsServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class AbstractExecutionMode extends AbstractMode {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private static final Logger LOG = LogFactory.getLogger(AbstractExecutionMode.class);

    /**
     * These three client fields are created by initProxies only when null, so instances set
     * beforehand through the generated setters are kept.
     */
    private ExtendedHttpClient httpClient;
    private BuildSessionServiceProxy buildSessionIdProxy;
    private LabIdsServiceProxy labIdsProxy;
    /**
     * Stays null when neither id is given or the lookup returns nothing, which
     * isValidConfiguration treats as invalid input.
     */
    private BuildSessionData buildSessionData;

    public abstract AbstractTestExecutionArguments getArguments();

    /**
     * Both accessors delegate to the subclass's arguments object, so getArguments must return a
     * non-null value wherever they are called.
     */
    public BaseArguments getBaseArguments() {
        return getArguments().getBaseArguments();
    }

    public CommonArguments getCommonArguments() {
        return getArguments().getCommonArguments();
    }

    @Override
    public void execute() {
        // Set to true only when executeMode returns true; every other outcome is reported in one
        // of the branches below.
        boolean isSuccessfulExecution = false;
        try {
            AgentDescriptorByArgsCreator descriptorCreator = new AgentDescriptorByArgsCreator(getArguments());

            LOG.debug("setting sl-metadata '{}' '{}' buildSessionId: '{}', labId: '{}'",
                    AgentType.TestListener, DefaultEnvironmentInfo.getAgentVersion(),
                    getArguments().getCommonArguments().getBuildSessionId(),
                    getArguments().getCommonArguments().getLabId());

            // Registers identity from the raw arguments; initBuildSessionData later sets the build
            // session id or lab id again and adds the app, branch and build names once they are
            // known.
            AgentIdentificationDataHolder.setAgentData(
                    AgentType.TestListener.name(),
                    DefaultEnvironmentInfo.getAgentVersion(),
                    getArguments().getCommonArguments().getBuildSessionId(),
                    getArguments().getCommonArguments().getLabId()
            );


            // initConfiguration can throw InvalidTokenException from validateToken, which skips
            // both lifecycle notifications and lands in the empty catch below.
            if (initConfiguration()) {
                AgentLifeCycle.notifyStart(descriptorCreator, createSurrogateConfiguration());
                isSuccessfulExecution = executeMode();
                if(!isSuccessfulExecution) {
                    CONSOLE_LOG.error("Failed to execute '" + getCommandName() + "' command.");
                }
                else {
                    CONSOLE_LOG.info("Command '{}' was successfully executed", getCommandName());
                }
            } else {
                // Reached when build session data could not be resolved; the lifecycle still
                // receives a start-error event so the failure is recorded.
                AgentLifeCycle.notifyStartError(descriptorCreator, createSurrogateConfiguration(), "Cannot upload report, please provide missing input");
            }
        } catch (InvalidTokenException ignored) {
        } catch (Exception e) {
            String error = String.format("Failed to execute '%s' due to error '%s'", getCommandName(), e.toString());
            AgentLifeCycle.notifyException(this.getClass(), "Failed to upload test report", e);
            CONSOLE_LOG.error(error, e);
        }

    }

    /**
     * Order matters: arguments are resolved from files before the token is validated, and
     * validateToken must set tokenData before initBuildSessionData builds proxies from its server.
     */
    protected boolean initConfiguration() {
        tryResolveArgumentsFromFiles();
        validateToken();
        initBuildSessionData();
        return isValidConfiguration();
    }

    /**
     * Subclasses can override this to add checks; the base rule is only that build session data
     * was resolved.
     */
    protected boolean isValidConfiguration() {
        return buildSessionData != null;
    }

    /**
     * Returns null when there are no base arguments; otherwise it reads the server from tokenData,
     * so it depends on validateToken having run first.
     */
    private SurrogateConfiguration createSurrogateConfiguration() {
        if(getBaseArguments() != null) {
            return new SurrogateConfiguration(getBaseArguments().getToken(), getTokenData().getServer(), getBaseArguments().getProxy());
        }
        return null;
    }

    protected void initBuildSessionData() {
        initProxies();

        String buildSessionId = getCommonArguments().getBuildSessionId();
        String labId = getCommonArguments().getLabId();
        // With neither id present, buildSessionData stays null and execute reports a start error.
        if (StringUtils.isNullOrEmpty(buildSessionId) && StringUtils.isNullOrEmpty(labId)) {
            CONSOLE_LOG.info("Neither buildSessionId nor labId is provided");
            return;
        }

        // The build session id takes precedence: given both "bs-1" and "lab-7", only the build
        // session proxy is queried, with "bs-1", and the lab id is not used for the lookup.
        if (StringUtils.isNotEmpty(buildSessionId)) {
            CONSOLE_LOG.info("Getting buildSessionData by provided buildSessionId:'{}' ...", buildSessionId);
            LOG.debug("setting sl-metadata buildSessionId: '{}'", buildSessionId);
            AgentIdentificationDataHolder.setBuildSessionId(buildSessionId);

            buildSessionData = buildSessionIdProxy.getBuildSessionData(buildSessionId);
        } else {
            CONSOLE_LOG.info("Getting buildSessionData by provided labId:'{}' ...", labId);

            LOG.debug("setting sl-metadata labId: '{}'", labId);
            AgentIdentificationDataHolder.setLabId(labId);

            buildSessionData = labIdsProxy.getBuildSessionData(labId);
        }

        // On success, the resolved names and id go into the identification data so that later
        // requests carry them.
        if (buildSessionData == null) {
            CONSOLE_LOG.info("Failed to resolve buildSessionData");
        } else {
            LOG.debug("setting sl-metadata appName: '{}' branchName: '{}' buildName: '{}' buildSessionId: '{}'",
                    buildSessionData.getAppName(), buildSessionData.getBranchName(), buildSessionData.getBuildName(), buildSessionData.getBuildSessionId());

            AgentIdentificationDataHolder.setBuildSessionData(
                    buildSessionData.getAppName(), buildSessionData.getBranchName(), buildSessionData.getBuildName(), buildSessionData.getBuildSessionId()
            );
        }
    }

    /**
     * Each dependency is built only when null, so repeated calls keep existing instances; both
     * proxies use the token, the token's server and the proxy argument.
     */
    protected void initProxies() {
        if (buildSessionIdProxy == null) {
            buildSessionIdProxy = new BuildSessionServiceProxyHandler(getBaseArguments().getToken(), getTokenData().getServer(), getBaseArguments().getProxy());
        }
        if (labIdsProxy == null) {
            labIdsProxy = new LabIdsServiceProxyHandler(getBaseArguments().getToken(), getTokenData().getServer(), getBaseArguments().getProxy());
        }
        if (httpClient == null) {
            initHttpClient();
        }
    }

    private void initHttpClient() {
        // A non-empty proxy server URL causes the client to be built without a token; otherwise
        // the token from the arguments is passed. The proxy argument is used in both cases.
        String proxyServerHost = ProxyServerUrl.get();

        if (StringUtils.isNotEmpty(proxyServerHost)) {
            LOG.info("[{}] : using proxy-server {} ", getCommandName(), proxyServerHost);
            httpClient = new ExtendedHttpClient(null, new ProxyInfo(getBaseArguments().getProxy()));
        } else {
            httpClient = new ExtendedHttpClient(getBaseArguments().getToken(), new ProxyInfo(getBaseArguments().getProxy()));
        }
    }

    /**
     * The token and build session id are replaced by whatever ArgumentFileReader.resolve returns
     * for the inline value and its file argument; the lab id has no file form here.
     */
    private void tryResolveArgumentsFromFiles() {
        getBaseArguments().setToken(ArgumentFileReader.resolve(getBaseArguments().getToken(), getBaseArguments().getTokenFile()));
        getCommonArguments().setBuildSessionId(ArgumentFileReader.resolve(getCommonArguments().getBuildSessionId(), getCommonArguments().getBuildSessionIdFile()));
    }

    /**
     * Subclass hook that runs only after the configuration is valid; returning false prints a
     * failure message, and a thrown exception is caught by execute.
     */
    protected abstract boolean executeMode() throws Exception;

    protected abstract String getServiceTag();
}
