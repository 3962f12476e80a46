/*
 * Restores a Gradle project in the workspace named by the arguments by delegating to
 * PluginIntegration.restore and returning its result. An IntegrationException is logged with only
 * its message; any other exception is logged with its stack trace. Either failure yields false. No
 * token is needed, and the two-argument constructor lets a caller supply the PluginIntegration.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.gradleintegration;

import io.velradex.agents.infra.integration.exceptions.IntegrationException;
import io.velradex.agents.infra.integration.plugin.PluginIntegration;
import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleRestorationArguments;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class GradleRestorationModeExecutor extends ModeExecutor<GradleRestorationArguments> {
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private final PluginIntegration pluginIntegration;

    public GradleRestorationModeExecutor(GradleRestorationArguments arguments) {
        this(arguments, new PluginIntegration());
    }

    public GradleRestorationModeExecutor(GradleRestorationArguments arguments, PluginIntegration pluginIntegration) {
        super(arguments);
        this.pluginIntegration = pluginIntegration;
    }

    /**
     * Income: the given arguments that determine the restoration flows
     */
    @Override
    public boolean execute() {
        try {
            return pluginIntegration.restore(getArguments().getWorkspacePath());
        } catch (IntegrationException ie) {
            // IntegrationException is caught ahead of the general Exception so it gets the short,
            // message-only log line.
            CONSOLE_LOG.error("Failed to restore the original Gradle project: {}", ie.getMessage());
        } catch (Exception e) {
            CONSOLE_LOG.error("Failed to restore the original Gradle project", e);
        }
        return false;
    }

    @Override
    public boolean isTokenRelevant() {
        return false;
    }
}
