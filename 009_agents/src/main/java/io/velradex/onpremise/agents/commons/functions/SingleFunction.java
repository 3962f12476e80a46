/*
 * One-argument, value-returning callback whose chains run through ConcreteSingleFunction.
 */
package io.velradex.onpremise.agents.commons.functions;

public abstract class SingleFunction<T, R> extends FunctionsChain<SingleFunction<T, R>>
{
    public abstract R execute(T arg);

    @Override
    protected SingleFunction<T, R> createConcreteInstance() {
        return new ConcreteSingleFunction<T, R>();
    }

}
