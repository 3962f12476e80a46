/*
 * Two-argument, value-returning callback that can be chained; a chain of these runs through
 * ConcreteBiFunction.
 */
package io.velradex.onpremise.agents.commons.functions;

public abstract class BiFunction<T1, T2, R> extends FunctionsChain<BiFunction<T1, T2, R>>
{
    public abstract R execute(T1 arg1, T2 arg2);

    @Override
    protected BiFunction<T1, T2, R> createConcreteInstance() {
        return new ConcreteBiFunction<T1, T2, R>();
    }

}
