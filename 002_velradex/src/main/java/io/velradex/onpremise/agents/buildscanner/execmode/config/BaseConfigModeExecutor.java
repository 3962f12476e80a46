/*
 * Base for config-style mode executors. execute checks the token data, creates a build-session
 * service proxy unless one was injected, then asks the subclass for a build session ID, and
 * succeeds only when that ID is non-empty. The proxy is kept in a field with a getter, so a
 * subclass implementing createBuildSessionId can use it once initBuildSessionServiceProxy has run.
 * getBuildSessionFilePath picks where the ID file lives: an override path from the arguments, or
 * the default path.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.config;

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

import io.velradex.dependencies.org.slf4j.Logger;

public abstract class BaseConfigModeExecutor<T extends BaseConfigModeArguments> extends ModeExecutor<T> {

	private static Logger LOG = LogFactory.getLogger(ModulesScanner.class);

	@Getter
	private BuildSessionServiceProxy buildSessionIdProxy;
	
	/**
	 * Passing a null proxy leaves it to initBuildSessionServiceProxy to build one during the first
	 * execute.
	 */
	public BaseConfigModeExecutor(T arguments) {
		this(arguments, null);
	}

	/**
	 * A non-null proxy passed here is kept as is, and no handler is built from the token data.
	 */
	public BaseConfigModeExecutor(T arguments, BuildSessionServiceProxy buildSessionIdProxy) {
		super(arguments);
		this.buildSessionIdProxy = buildSessionIdProxy;
	}

	/**
	 * For config mode the token is relevant for initializing the build session proxy
	 */
	@Override
	public boolean execute() {
	    // The order matters: the proxy is built from the token data, and createBuildSessionId runs
	    // only after the proxy is set.
	    if(!getTokenData().isValid()) {
		    return false;
	    }
		if(!initBuildSessionServiceProxy()) {
			return false;
		}
		String buildSessionId = createBuildSessionId();
		return !StringUtils.isNullOrEmpty(buildSessionId);
	}
	
	protected boolean initBuildSessionServiceProxy() {
		if (buildSessionIdProxy == null) {
			
			// This refuses only when both the token argument and the token data's server are null.
			// If just one of them is null, the handler is still built with the values that exist.
			if(getArguments().getToken() == null && getTokenData().getServer() == null) {
				LOG.warn("Invalid token, cannot execute");
				return false;
			}
			buildSessionIdProxy = new BuildSessionServiceProxyHandler(getArguments().getToken(),
																	  getTokenData().getServer(),
																	  getArguments().getProxy());
		}
		return true;
	}


	public String getBuildSessionFilePath() {
		String overridePath = getArguments().getBuildSessionIdFile();
		// A null or empty override counts as absent, so the default path is used.
		if (!StringUtils.isNullOrEmpty(overridePath)) {
			return tryResolveOverridePathToBuildSessionID(overridePath);
		}

		return BuildSessionIdFile.DEFAULT_PATH;
	}

	/**
	 * Makes sure the parent folders of the override path exist, since the file may not have been created yet.<br>
	 * If the override path is a directory, the default path is used; otherwise the override path itself.
	 */
	private String tryResolveOverridePathToBuildSessionID(String overridePath) {
		File overridePathFile = new File(overridePath);
		// The parents are created first because the file itself may not exist yet.
		FileAndFolderUtils.verifyParentsExist(overridePathFile);

		// The check runs after the parents are created. A path that does not exist yet is not a
		// directory, so it comes back unchanged as the file path.
		if (overridePathFile.isDirectory()) {
			return BuildSessionIdFile.DEFAULT_PATH;
		}
		return overridePath;
	}

	/**
	 * @return The build session ID
	 */
	protected abstract String createBuildSessionId();
}
