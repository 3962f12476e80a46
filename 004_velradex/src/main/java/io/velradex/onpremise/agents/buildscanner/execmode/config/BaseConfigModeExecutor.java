/*
 * Runs a config mode in three steps: check the token data, make sure a build session service proxy
 * exists, then have the subclass create a build session id. It succeeds only when that id is
 * non-empty. The proxy is either passed to the constructor or built by
 * initBuildSessionServiceProxy from the token, server and proxy arguments. That step must come
 * before createBuildSessionId, because subclasses read the proxy through getBuildSessionIdProxy.
 * Subclasses pass getBuildSessionFilePath to the proxy along with their session data.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.ModulesScanner;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.BaseConfigModeArguments;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionIdFile;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;

import lombok.Getter;

@Getter
public abstract class BaseConfigModeExecutor<T extends BaseConfigModeArguments> extends ModeExecutor<T> {

    private static Logger LOG = LogFactory.getLogger(ModulesScanner.class);

    /**
     * Null after the one-argument constructor until initBuildSessionServiceProxy fills it.
     */
    private BuildSessionServiceProxy buildSessionIdProxy;

    public BaseConfigModeExecutor(T arguments) {
        this(arguments, null);
    }

    public BaseConfigModeExecutor(T arguments, BuildSessionServiceProxy buildSessionIdProxy) {
        super(arguments);
        this.buildSessionIdProxy = buildSessionIdProxy;
    }

    @Override
    public boolean execute() {
        if (!getTokenData().isValid()) return false;

        // Must run before createBuildSessionId, or subclasses would call a null proxy.
        if (!initBuildSessionServiceProxy()) return false;

        String buildSessionId = createBuildSessionId();
        // The id itself is not returned; a null or empty id only turns into a false result.
        if (StringUtils.isNullOrEmpty(buildSessionId)) return false;
        return true;
    }

    protected boolean initBuildSessionServiceProxy() {
        // A proxy given to the constructor is kept as is. Construction is refused only when both
        // the token and the server are null; either one alone lets it go ahead.
        if (buildSessionIdProxy == null) {
            //no token and no server
            if (getArguments().getToken() == null && getTokenData().getServer() == null) {
                LOG.warn("Invalid token, cannot execute");
                return false;
            }

            buildSessionIdProxy = new BuildSessionServiceProxyHandler(getArguments().getToken(),
                    getTokenData().getServer(), getArguments().getProxy());
        }
        return true;
    }

    /**
     * For example, "out/bsid.txt" is returned unchanged, while an empty or null override gives
     * BuildSessionIdFile.DEFAULT_PATH.
     */
    public String getBuildSessionFilePath() {
        String overridePath = getArguments().getBuildSessionIdFile();
        if (!StringUtils.isNullOrEmpty(overridePath)) {
            return tryResolveOverridePathToBuildSessionID(overridePath);
        }

        return BuildSessionIdFile.DEFAULT_PATH;
    }

    private String tryResolveOverridePathToBuildSessionID(String overridePath) {
        File overridePathFile = new File(overridePath);
        // The parent folders are checked before the isDirectory test, so that step runs even when
        // the default path ends up being used.
        FileAndFolderUtils.verifyParentsExist(overridePathFile);
        // A path naming an existing directory falls back to the default path rather than placing a
        // file inside it.
        if (overridePathFile.isDirectory()) {
            return BuildSessionIdFile.DEFAULT_PATH;
        }
        return overridePath;
    }


    protected abstract String createBuildSessionId();
}
