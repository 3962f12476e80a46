/*
 * Two-argument callback with no result that can be chained; a chain runs through
 * ConcreteBiProcedure.
 */
package io.velradex.onpremise.agents.commons.functions;

public abstract class BiProcedure<T1, T2> extends FunctionsChain<BiProcedure<T1, T2>>
{
    public abstract void execute(T1 arg1, T2 arg2);

    @Override
    protected BiProcedure<T1, T2> createConcreteInstance() {
        return new ConcreteBiProcedure<T1, T2>();
    }

}
