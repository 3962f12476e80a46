package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxyHandler;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;

/**
 * Base of the commands that open or close a test execution through the execution state service.
 */
public abstract class TestExecutionMode<T extends AbstractTestExecutionArguments> extends AbstractExecutionMode {

    private final T modeArguments;
    private ExecutionStateProxyHandler executionProxyHandler;

    protected TestExecutionMode(T modeArguments) {
        this.modeArguments = modeArguments;
    }

    public T getModeArguments() {
        return modeArguments;
    }

    @Override
    public AbstractTestExecutionArguments getArguments() {
        return modeArguments;
    }

    /**
     * Created on first use, after the token was validated, since the server comes from the token.
     */
    protected ExecutionStateProxyHandler getExecutionProxyHandler() {
        // The handler is built lazily, without a lock, once per mode object. A handler that was
        // already set is used as it is, so the token and server are then not read.
        if (executionProxyHandler == null) {
            executionProxyHandler = new ExecutionStateProxyHandler(getBaseArguments().getToken(),
                    getTokenData().getServer(), getBaseArguments().getProxy());
        }
        return executionProxyHandler;
    }

    protected void setExecutionProxyHandler(ExecutionStateProxyHandler executionProxyHandler) {
        this.executionProxyHandler = executionProxyHandler;
    }

    @Override
    protected boolean executeMode() {
        // The whole command is this one request. Its result is the command's success.
        return executeRequest();
    }

    protected abstract boolean executeRequest();

    @Override
    protected String getServiceTag() {
        return "EXS";
    }
}
