package io.velradex.onpremise.agents.buildscanner.execmode;

import io.velradex.onpremise.agents.buildscanner.execmode.buildend.BuildendAgentDescriptorCreator;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BaseBuildModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.inputvalidator.BuildModeArgumentsValidator;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality and toString include the superclass fields as well as the session data, validator and
 * proxy.
 */
@Data
@EqualsAndHashCode (callSuper = true)
@ToString
public abstract class BuildModeExecutor<T extends BaseBuildModeArguments> extends ModeExecutor<T> {

    private BuildSessionData buildSessionData;
    private BuildModeArgumentsValidator argsValidator;
    private BuildSessionServiceProxy buildSessionIdProxy;

    protected BuildModeExecutor(T arguments) {
        super(arguments);
        // The validator is bound to the arguments once, at construction, so later argument changes
        // are validated only through the same object.
        this.argsValidator = new BuildModeArgumentsValidator(arguments);
    }

    /**
     * Executes the current mode.
     *
     * @return True if agent configuration should be done, false otherwise.
     */
    @Override
    public boolean execute() {
        // Handle a situation where the build session data is not returned from the dedicated proxy.
        if (this.initBuildSessionId()) {
            // Lifecycle start is announced only after a session was obtained, and before the
            // mode-specific work runs, so a failed lookup never emits a start event.
            AgentLifeCycle.notifyStart(new BuildendAgentDescriptorCreator(this.getBuildSessionData()), new SimpleConfiguration(this.getArguments(), this.getTokenData().getServer()));

            return doExecute();
        }
        return false;
    }

    /**
     * Gets the build session data from the dedicated service.
     *
     * @return True if the build session data was obtained, false otherwise. This flow can fail if the input is invalid, request failed or the build-id does not exist.
     */

    protected boolean initBuildSessionId() {
        if (this.argsValidator.validate()) {
            // Skipped entirely when validation fails, so no server request is made for invalid
            // input.
            this.getBuildSessionDataFromServer();
            // A null result from the proxy means the session could not be resolved, which stops
            // execution.
            return this.buildSessionData != null;
        }
        return false;
    }

    protected void getBuildSessionDataFromServer() {
        // Created lazily and reused; a proxy set beforehand through the setter is used instead of
        // building one.
        if (this.buildSessionIdProxy == null) {
            this.buildSessionIdProxy = new BuildSessionServiceProxyHandler(this.getArguments().getToken(), this.getTokenData().getServer(), this.getArguments().getProxy());
        }

        this.buildSessionData = this.buildSessionIdProxy.getBuildSessionData(this.getArguments().getBuildSessionId());
    }

    /**
     * Executes the sub-implementation of current build mode.
     *
     * @return True if agent configuration should be done, false otherwise.
     */
    protected abstract boolean doExecute();

    // Minimal configuration exposing only token, session id, server and proxy from the arguments,
    // for the lifecycle start notification.
    public static class SimpleConfiguration extends SLAgentConfiguration {
        private BaseBuildModeArguments arguments;
        private String server;

        public SimpleConfiguration(BaseBuildModeArguments arguments, String server) {
            this.arguments = arguments;
            this.server = server;
        }

        @Override
        public String getToken() {
            return arguments.getToken();
        }

        @Override
        public String getBuildSessionId() {
            return arguments.getBuildSessionId();
        }

        @Override
        public String getServer() {
            return this.server;
        }

        @Override
        public String getProxy() {
            return this.arguments.getProxy();
        }

        @Override
        public StringableConfiguration.PropConvertList createPropConverters() {
            // Returns null: this configuration defines no property converters.
            return null;
        }
    }
}
