/*
 * One-argument callback with no result; a chain of these runs through ConcreteSingleProcedure.
 */
package io.velradex.onpremise.agents.commons.functions;

public abstract class SingleProcedure<T> extends FunctionsChain<SingleProcedure<T>>
{
    public abstract void execute(T arg);
    
    @Override
    protected SingleProcedure<T> createConcreteInstance() {
        return new ConcreteSingleProcedure<T>();
    }
    
}
