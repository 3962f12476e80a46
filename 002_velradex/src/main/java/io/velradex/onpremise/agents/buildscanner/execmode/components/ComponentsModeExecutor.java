/*
 * Runs the component update and delete modes. doExecute validates the component input and returns
 * false on invalid input; otherwise it sends the components through a ComponentsServiceProxy
 * chosen by the exec mode and logs the outcome. The proxy is created on the first send from the
 * arguments' token and proxy settings and the server in the parsed token data, unless one was set
 * beforehand through the Lombok setter.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.components;

import io.velradex.onpremise.agents.buildscanner.execmode.BuildModeExecutor;
import io.velradex.onpremise.agents.buildscanner.integbuild.component.Component;
import io.velradex.onpremise.agents.buildscanner.integbuild.component.ComponentsInputHandler;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ComponentModeArguments;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import io.velradex.dependencies.org.slf4j.Logger;

@Getter
@Setter
public class ComponentsModeExecutor extends BuildModeExecutor<ComponentModeArguments> {
    private static Logger LOG = LogFactory.getLogger(ComponentsModeExecutor.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private static final String INVALID_DEPS_INPUT_CANNOT_SCAN = "Cannot update/delete component due to invalid depencdencies input, ";

    /**
     * Left null until the first send; a value set through setComponentServiceProxy is kept and
     * used instead of building one.
     */
    private ComponentsServiceProxy componentServiceProxy;

    public ComponentsModeExecutor(ComponentModeArguments arguments) {
        super(arguments);
    }

    @Override
    protected boolean doExecute() {
        ComponentsInputHandler componentInputHandler =
                new ComponentsInputHandler(getArguments().getComponentArguments(),true);

        ValidationResult validationResult = componentInputHandler.processAndValidate();
        if (!validationResult.isValid()) {
            // Returns false without any network call; the validation errors go to both the console
            // and the file log.
            return handleInputValidationErrors(validationResult);
        }

        boolean sendResult = sendRequest(componentInputHandler.getComponents());

        return handleSendResult(sendResult);
    }

    protected boolean sendRequest(List<Component> components) {
        initComponentsServiceProxy();
        boolean result;
        // Only the two component modes send anything; any other mode yields false, which
        // handleSendResult then reports as a failure.
        switch (getArguments().getExecMode()) {
            case COMPONENT_UPDATE:
                // Both requests target the current build session id and wrap the components with
                // this agent's id.
                result = componentServiceProxy.updateComponents(getBuildSessionData().getBuildSessionId(),
                        createComponentsRequest(components));
                break;
            case COMPONENT_DELETE:
                result = componentServiceProxy.deleteComponents(getBuildSessionData().getBuildSessionId(),
                        createComponentsRequest(components));
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    private void initComponentsServiceProxy() {
        // The token is taken from the arguments, which searchAndExtractTokenData may have filled
        // in, while the server comes from the parsed token.
        if (componentServiceProxy == null) {
            componentServiceProxy = new ComponentsServiceProxyHandler(getArguments().getToken(),getTokenData().getServer(),
                                                                                            getArguments().getProxy());
        }
    }

    private ComponentsRequest createComponentsRequest(List<Component> components) {
        return new ComponentsRequest(AgentId.getAgentId(),components);
    }

    protected boolean handleInputValidationErrors(ValidationResult invalidResult) {
        String error = INVALID_DEPS_INPUT_CANNOT_SCAN + invalidResult.toStringErrors();
        CONSOLE_LOG.status(error);
        LOG.error(error);
        return false;
    }

    protected boolean handleSendResult(boolean sendResult) {
        if (sendResult) {
            // For example, a successful COMPONENT_UPDATE prints "COMPONENT_UPDATE was executed
            // successfully" and returns true.
            CONSOLE_LOG.info("{} was executed successfully",getArguments().getExecMode());
        } else {
            String error = String.format("%s failed", getArguments().getExecMode());
            CONSOLE_LOG.error(error);
            LOG.error(error);
        }
        return sendResult;
    }

}
