/*
 * No-argument callback with no result; chains of it run through ConcreteProcedure.
 */
package io.velradex.onpremise.agents.commons.functions;

public abstract class Procedure extends FunctionsChain<Procedure>
{
    public abstract void execute();

    @Override
    protected Procedure createConcreteInstance() {
        return new ConcreteProcedure();
    }
}
