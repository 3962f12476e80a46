/*
 * No-argument, value-returning callback whose chains are ConcreteFunction instances.
 */
package io.velradex.onpremise.agents.commons.functions;

public abstract class Function<R> extends FunctionsChain<Function<R>>
{
    public abstract R execute();

    @Override
    protected Function<R> createConcreteInstance() {
        return new ConcreteFunction<R>();
    }
}
