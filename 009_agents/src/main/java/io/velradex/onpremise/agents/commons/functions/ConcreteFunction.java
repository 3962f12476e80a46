/*
 * Calls each chained function in order and returns only the last result, or null if the list is
 * empty.
 */
package io.velradex.onpremise.agents.commons.functions;

class ConcreteFunction<R> extends Function<R>
{

    @Override
    public R execute() {
        R result = null;
        for (Function<R> function : chainedFunctions) {
            result = function.execute();
        }

        return result;
    }

}
