/*
 * Passes the same argument to each chained function in order and returns the last result, or null
 * when empty.
 */
package io.velradex.onpremise.agents.commons.functions;

class ConcreteSingleFunction<T, R> extends SingleFunction<T, R>
{

    @Override
    public R execute(T arg) {
        R result = null;
        for (SingleFunction<T, R> function : chainedFunctions) {
            result = function.execute(arg);
        }

        return result;
    }
}
