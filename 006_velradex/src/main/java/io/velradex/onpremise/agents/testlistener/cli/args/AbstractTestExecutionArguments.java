/*
 * Base holder for the command arguments that wraps a CommonArguments and offers a shortcut to its
 * BaseArguments; subclasses add fields for each command.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import lombok.Data;

@Data
public abstract class AbstractTestExecutionArguments {

    private CommonArguments commonArguments;

    public AbstractTestExecutionArguments(CommonArguments commonArguments) {
        this.commonArguments = commonArguments;
    }

    public BaseArguments getBaseArguments(){
        return commonArguments.getBaseArguments();
    }
}
